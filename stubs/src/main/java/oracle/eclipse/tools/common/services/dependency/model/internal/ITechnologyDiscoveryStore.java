// Stand-in for the absent web-tools framework plug-in: a technology's persisted state.
package oracle.eclipse.tools.common.services.dependency.model.internal;

import oracle.eclipse.tools.common.services.project.app.services.IAppService;

import org.eclipse.core.runtime.IStatus;

/**
 * Loads or stores a technology extension's state under a save number.
 */
public interface ITechnologyDiscoveryStore extends IAppService
{
    IStatus load(int saveNumber);

    IStatus store(int saveNumber, int prevSaveNumber);
}
