// Stand-in for the absent web-tools framework plug-in: the dependency model of the workspace.
package oracle.eclipse.tools.common.services.dependency.model;

import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;

import org.eclipse.core.resources.IResource;

/**
 * The graph of artifacts and references.
 */
public interface IDependencyModel
{
    /**
     * @return the artifact of the resource, created if there is none yet
     */
    ResourceArtifact ensureResourceArtifact(IResource resource);
}
