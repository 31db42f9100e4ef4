// Stand-in for the absent web-tools framework plug-in: the artifact for a URL outside the workspace.
package oracle.eclipse.tools.common.services.dependency.artifact.resource;

import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.AbstractArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.resources.IProject;

/**
 * The artifact for a URL that is not in the workspace, e.g. an entry of a jar. It has no
 * workspace location or project.
 */
public class URLArtifact implements IArtifact
{
    private static final long serialVersionUID = 1L;

    private final URL url;

    private final Set<IArtifactReference> references = new LinkedHashSet<IArtifactReference>();

    public URLArtifact(final URL url)
    {
        this.url = url;
    }

    @Override
    public synchronized void addReference(final IArtifactReference reference)
    {
        references.add(reference);
    }

    @Override
    public ResourceLocation getLocation()
    {
        return null;
    }

    @Override
    public IProject getProject()
    {
        return null;
    }

    @Override
    public synchronized Set<IArtifactReference> getReferences()
    {
        return Collections.unmodifiableSet(new LinkedHashSet<IArtifactReference>(references));
    }

    @Override
    public boolean isMissing()
    {
        return false;
    }

    @Override
    public synchronized void removeReferences(final String collectorID, final ITransactionContext txContext)
    {
        AbstractArtifactReference.removeCollected(references, collectorID);
    }

    @Override
    public boolean equals(final Object other)
    {
        return other instanceof URLArtifact && ((URLArtifact) other).url.toExternalForm().equals(url.toExternalForm());
    }

    @Override
    public int hashCode()
    {
        return url.toExternalForm().hashCode();
    }
}
