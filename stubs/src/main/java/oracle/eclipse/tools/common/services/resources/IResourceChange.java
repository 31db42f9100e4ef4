// Stand-in for the absent web-tools framework plug-in: one change of a workspace resource.
package oracle.eclipse.tools.common.services.resources;

import java.util.Set;

import org.eclipse.core.resources.IResource;

/**
 * One change of a workspace resource.
 */
public interface IResourceChange
{
    IResource getResource();

    KIND getKind();

    Set<FLAG> getFlags();

    /**
     * Kind of the change.
     */
    enum KIND
    {
        ADDED, REMOVED, CHANGED
    }

    /**
     * Details of the change.
     */
    enum FLAG
    {
        MOVED_TO
    }
}
