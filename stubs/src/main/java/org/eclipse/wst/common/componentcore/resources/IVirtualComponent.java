// Stand-in for WTP module core (not in Debian): a module of a project.
package org.eclipse.wst.common.componentcore.resources;

/**
 * A module of a project.
 */
public interface IVirtualComponent
{
    /**
     * @return the folder deployed as the module's root
     */
    IVirtualFolder getRootFolder();
}
