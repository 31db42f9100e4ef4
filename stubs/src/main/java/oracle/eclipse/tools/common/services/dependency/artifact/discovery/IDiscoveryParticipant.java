// Stand-in for the absent web-tools framework plug-in: a participant told of changed resources.
package oracle.eclipse.tools.common.services.dependency.artifact.discovery;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Called by the host with the resources that changed.
 */
public interface IDiscoveryParticipant
{
    void startDiscovery(IDiscoveryContext context, IProgressMonitor monitor);
}
