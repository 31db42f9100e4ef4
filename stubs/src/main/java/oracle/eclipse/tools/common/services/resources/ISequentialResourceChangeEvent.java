// Stand-in for the absent web-tools framework plug-in: a batch of resource changes, delivered in order.
package oracle.eclipse.tools.common.services.resources;

import java.util.Set;

/**
 * A batch of resource changes, delivered to listeners in order.
 */
public interface ISequentialResourceChangeEvent
{
    Set<IResourceChange> getResourceChanges();
}
