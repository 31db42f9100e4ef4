// Stand-in host: runs the technology discoverers of one project and keeps its active extensions.
package javawebapp.stubs.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.common.services.project.IProjectSharedEventManager.IProjectSharedEventListener;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.technology.AbstractTechnologyDiscoveryProvider;
import oracle.eclipse.tools.common.services.project.technology.AbstractTechnologyExtension;
import oracle.eclipse.tools.common.services.project.technology.DefaultTechnologyDiscoverer;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyDescriptor;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyDiscoveryEvent;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtensionIdentifier;
import oracle.eclipse.tools.common.services.resources.IResourceChange;

import org.eclipse.core.resources.IProject;

/**
 * The host of one project: its {@link Project}, shared event listeners, discoverers (one per
 * registered technology version, while the project is open) and active technology extensions.
 */
public final class ProjectHost extends AbstractTechnologyDiscoveryProvider
{
    private final List<IProjectSharedEventListener> listeners = new CopyOnWriteArrayList<IProjectSharedEventListener>();

    private final Map<ITechnologyExtensionIdentifier, AbstractTechnologyExtension> extensions =
            new ConcurrentHashMap<ITechnologyExtensionIdentifier, AbstractTechnologyExtension>();

    private final List<DefaultTechnologyDiscoverer> discoverers = new ArrayList<DefaultTechnologyDiscoverer>();

    private volatile boolean pending;

    ProjectHost(final IProject project)
    {
        super(new Project(project));
    }

    /**
     * @return the active extensions, after the project's queued opening when it has not run yet
     */
    public Collection<AbstractTechnologyExtension> getExtensions()
    {
        if (pending)
        {
            open();
        }
        return extensions.values();
    }

    public List<IProjectSharedEventListener> getSharedEventListeners()
    {
        return listeners;
    }

    /**
     * Queues the opening of the project in the host's job; until it has run, asking for the
     * extensions runs it (once: the queued run then finds it done).
     */
    void queueOpen()
    {
        pending = true;
        Host.run(this::open);
    }

    /**
     * Creates and starts the discoverers of an open project, and the extensions of the active ones.
     */
    synchronized void open()
    {
        if (!discoverers.isEmpty() || !getProject().getEclipseProject().isOpen())
        {
            return;
        }
        for (final Host.Technology technology : Host.technologies())
        {
            try
            {
                final DefaultTechnologyDiscoverer discoverer = technology.create("discoverer", //$NON-NLS-1$
                        DefaultTechnologyDiscoverer.class, new Class<?>[] { AbstractTechnologyDiscoveryProvider.class,
                            ITechnologyExtensionIdentifier.class }, this, technology);
                discoverers.add(discoverer);
                discoverer.start();
                if (discoverer.isActive())
                {
                    technologyChanged(technology, ITechnologyDiscoveryEvent.Type.ADDED);
                }
            }
            catch (final Exception e)
            {
                Host.log(e);
            }
        }
        pending = false;
    }

    /**
     * Stops the discoverers and closes the extensions.
     */
    synchronized void close()
    {
        discoverers.forEach(DefaultTechnologyDiscoverer::stop);
        discoverers.clear();
        extensions.keySet().forEach(id -> technologyChanged(id, ITechnologyDiscoveryEvent.Type.REMOVED));
    }

    void fire(final Set<IResourceChange> changes)
    {
        for (final IProjectSharedEventListener listener : listeners)
        {
            listener.resourceChanged(() -> changes);
        }
    }

    @Override
    protected void technologyChanged(final ITechnologyExtensionIdentifier id, final ITechnologyDiscoveryEvent.Type type)
    {
        if (type == ITechnologyDiscoveryEvent.Type.REMOVED)
        {
            final AbstractTechnologyExtension extension = extensions.remove(id);
            if (extension != null)
            {
                extension.close();
            }
        }
        else if (!extensions.containsKey(id))
        {
            try
            {
                extensions.put(id, ((Host.Technology) id).create("extension", AbstractTechnologyExtension.class, //$NON-NLS-1$
                        new Class<?>[] { Project.class, ITechnologyDescriptor.class }, getProject(), id));
            }
            catch (final ReflectiveOperationException e)
            {
                Host.log(e);
            }
        }
    }
}
