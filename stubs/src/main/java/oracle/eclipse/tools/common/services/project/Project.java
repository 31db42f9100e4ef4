// Stand-in for the absent web-tools framework plug-in: the framework's facade for a workspace project.
package oracle.eclipse.tools.common.services.project;

import java.util.Collection;

import javawebapp.stubs.host.Host;
import oracle.eclipse.tools.common.services.project.app.services.IAppService;
import oracle.eclipse.tools.common.services.project.technology.AbstractTechnologyExtension;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;

import org.eclipse.core.resources.IProject;

/**
 * The facade for a workspace project: its technology extensions, its app services and its shared
 * events, all kept by the project's host. It is obtained by adapting an IProject to this type.
 */
public class Project
{
    private final IProject eclipseProject;

    public Project(final IProject eclipseProject)
    {
        this.eclipseProject = eclipseProject;
    }

    public IProject getEclipseProject()
    {
        return eclipseProject;
    }

    /**
     * @return the active technology extension with this id, or null
     */
    public ITechnologyExtension getTechnologyExtensionById(final String id)
    {
        for (final AbstractTechnologyExtension extension : getTechnologyExtensions())
        {
            if (extension.getId().equals(id))
            {
                return extension;
            }
        }
        return null;
    }

    /**
     * @return the service of this type given by one of the project's technology extensions, or null
     */
    public <T extends IAppService> T getAppService(final Class<T> serviceType)
    {
        for (final AbstractTechnologyExtension extension : getTechnologyExtensions())
        {
            final T service = extension.getAppService(serviceType);
            if (service != null)
            {
                return service;
            }
        }
        return null;
    }

    /**
     * @return the project's active technology extensions
     */
    public Collection<AbstractTechnologyExtension> getTechnologyExtensions()
    {
        return Host.host(eclipseProject).getExtensions();
    }

    public void addSharedEventListener(final IProjectSharedEventManager.IProjectSharedEventListener listener)
    {
        Host.host(eclipseProject).getSharedEventListeners().add(listener);
    }

    public void removeSharedEventListener(final IProjectSharedEventManager.IProjectSharedEventListener listener)
    {
        Host.host(eclipseProject).getSharedEventListeners().remove(listener);
    }
}
