// Stand-in for the absent web-tools framework plug-in: an event about a technology found or lost.
package oracle.eclipse.tools.common.services.project.technology;

/**
 * An event telling that a technology became active or inactive on a project.
 */
public interface ITechnologyDiscoveryEvent
{
    /**
     * Kind of the event.
     */
    enum Type
    {
        ADDED, REMOVED
    }
}
