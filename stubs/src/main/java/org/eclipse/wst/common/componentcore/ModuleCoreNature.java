// Stand-in for WTP module core (not in Debian): the nature that marks a project with a module.
package org.eclipse.wst.common.componentcore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The module nature; the module itself is read by {@link ComponentCore#createComponent(IProject)}.
 */
public class ModuleCoreNature implements IProjectNature
{
    private IProject project;

    @Override
    public void configure()
    {
    }

    @Override
    public void deconfigure()
    {
    }

    @Override
    public IProject getProject()
    {
        return project;
    }

    @Override
    public void setProject(IProject project)
    {
        this.project = project;
    }
}
