// Stand-in for the absent web-tools framework plug-in: what a discovery run is about.
package oracle.eclipse.tools.common.services.dependency.artifact.discovery;

import java.util.Set;

import org.eclipse.core.resources.IResource;

/**
 * The context of one discovery run.
 */
public interface IDiscoveryContext
{
    /**
     * @return the resources that changed
     */
    Set<IResource> getChangedResources();
}
