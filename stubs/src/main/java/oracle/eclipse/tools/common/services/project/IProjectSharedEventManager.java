// Stand-in for the absent web-tools framework plug-in: the shared project events.
package oracle.eclipse.tools.common.services.project;

import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;

/**
 * Holds the listener type of the events shared by all parts of a project.
 */
public interface IProjectSharedEventManager
{
    /**
     * Told of resource changes and of faceting changes of the project.
     */
    interface IProjectSharedEventListener
    {
        void resourceChanged(ISequentialResourceChangeEvent event);

        void facetedProjectStatusChanged(boolean projectIsFaceted);
    }
}
