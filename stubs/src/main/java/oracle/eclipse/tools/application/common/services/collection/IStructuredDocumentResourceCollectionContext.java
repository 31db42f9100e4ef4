// Stand-in for the absent web-tools framework plug-in: the collection context of one resource.
package oracle.eclipse.tools.application.common.services.collection;

import oracle.eclipse.tools.common.services.dependency.artifact.collection.IResourceCollectionContext;

import org.eclipse.core.resources.IResource;

/**
 * The collection context of the resource being collected.
 */
public interface IStructuredDocumentResourceCollectionContext extends IResourceCollectionContext
{
    @Override
    IResource getResource();

    /**
     * Drops the references that the given collector recorded for this resource earlier.
     */
    void resetCollection(String collectorId);
}
