// Stand-in for WTP module core (not in Debian): a folder of a module's deployed layout.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IContainer;

/**
 * A folder of a module's deployed layout.
 */
public interface IVirtualFolder
{
    /**
     * @return the workspace folder mapped to this folder
     */
    IContainer getUnderlyingFolder();
}
