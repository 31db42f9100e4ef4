// Stand-in for the absent web-tools framework plug-in: the artifact for a workspace resource.
package oracle.eclipse.tools.common.services.dependency.artifact.resource;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.AbstractArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * The artifact for a workspace resource.
 */
public class ResourceArtifact implements IArtifact
{
    private static final long serialVersionUID = 1L;

    private final ResourceLocation location;

    private final Set<IArtifactReference> references = new LinkedHashSet<IArtifactReference>();

    public ResourceArtifact(final IResource resource)
    {
        this.location = new ResourceLocation(resource, null);
    }

    @Override
    public synchronized void addReference(final IArtifactReference reference)
    {
        references.add(reference);
    }

    @Override
    public ResourceLocation getLocation()
    {
        return location;
    }

    @Override
    public IProject getProject()
    {
        return location.getResource().getProject();
    }

    @Override
    public synchronized Set<IArtifactReference> getReferences()
    {
        return Collections.unmodifiableSet(new LinkedHashSet<IArtifactReference>(references));
    }

    @Override
    public boolean isMissing()
    {
        return !location.getResource().exists();
    }

    @Override
    public synchronized void removeReferences(final String collectorID, final ITransactionContext txContext)
    {
        AbstractArtifactReference.removeCollected(references, collectorID);
    }

    @Override
    public boolean equals(final Object other)
    {
        return other instanceof ResourceArtifact && ((ResourceArtifact) other).location.equals(location);
    }

    @Override
    public int hashCode()
    {
        return location.hashCode();
    }
}
