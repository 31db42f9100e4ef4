// Stand-in for the absent web-tools framework plug-in: the context of collecting one resource.
package oracle.eclipse.tools.common.services.dependency.artifact.collection;

import org.eclipse.core.resources.IResource;

/**
 * The context in which one resource is collected.
 */
public interface IResourceCollectionContext
{
    /**
     * @return the resource being collected
     */
    IResource getResource();
}
