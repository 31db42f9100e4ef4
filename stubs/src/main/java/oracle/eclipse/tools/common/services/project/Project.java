// Stand-in for the absent web-tools framework plug-in: the framework's facade for a workspace project.
package oracle.eclipse.tools.common.services.project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.common.services.project.app.services.IAppService;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;

import org.eclipse.core.resources.IProject;

/**
 * The facade for a workspace project: its technology extensions, its app services and its shared
 * events. It is obtained by adapting an IProject to this type.
 */
public class Project
{
    private final IProject eclipseProject;

    private final List<IProjectSharedEventManager.IProjectSharedEventListener> sharedListeners =
            new CopyOnWriteArrayList<IProjectSharedEventManager.IProjectSharedEventListener>();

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
        throw new UnsupportedOperationException("Not yet implemented: technology extensions"); //$NON-NLS-1$
    }

    /**
     * @return the active technology extensions
     */
    public List<ITechnologyExtension> getTechnologyExtensions()
    {
        throw new UnsupportedOperationException("Not yet implemented: technology extensions"); //$NON-NLS-1$
    }

    /**
     * @return the service of this type given by one of the project's technology extensions, or null
     */
    public <T extends IAppService> T getAppService(final Class<T> serviceType)
    {
        throw new UnsupportedOperationException("Not yet implemented: app services"); //$NON-NLS-1$
    }

    public void addSharedEventListener(final IProjectSharedEventManager.IProjectSharedEventListener listener)
    {
        sharedListeners.add(listener);
    }

    public void removeSharedEventListener(final IProjectSharedEventManager.IProjectSharedEventListener listener)
    {
        sharedListeners.remove(listener);
    }
}
