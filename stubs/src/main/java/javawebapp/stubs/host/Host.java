// Stand-in host: reads the technology registrations and turns workspace changes into host work.
package javawebapp.stubs.host;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyDescriptor;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtensionIdentifier;
import oracle.eclipse.tools.common.services.resources.IResourceChange;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The host: one {@link ProjectHost} per workspace project, set going when the project is open and
 * stopped when it is closed or deleted. All host work runs in order in one job of its own family.
 */
public final class Host
{
    /** Extension point of the technologies: {@code <technology id version facet extension discoverer/>}. */
    public static final String TECHNOLOGIES = "javawebapp.stubs.technologies"; //$NON-NLS-1$

    private static final Map<IProject, ProjectHost> HOSTS = new ConcurrentHashMap<IProject, ProjectHost>();

    private static final Queue<Runnable> WORK = new ConcurrentLinkedQueue<Runnable>();

    private static final List<Technology> TECHNOLOGY_LIST = new ArrayList<Technology>();

    private static final IResourceChangeListener LISTENER = Host::resourceChanged;

    private static final Job JOB = new Job("Stand-in host") //$NON-NLS-1$
    {
        {
            setSystem(true);
        }

        @Override
        protected IStatus run(final IProgressMonitor monitor)
        {
            for (Runnable work = WORK.poll(); work != null; work = WORK.poll())
            {
                try
                {
                    // Waits for the workspace lock, so the notification that queued the work, and
                    // every other listener of it (JDT's among them), is over before the work runs.
                    ResourcesPlugin.getWorkspace().run(m -> { }, null, IWorkspace.AVOID_UPDATE, null);
                    work.run();
                }
                catch (final CoreException | RuntimeException | LinkageError e)
                {
                    log(e);
                }
            }
            return Status.OK_STATUS;
        }

        @Override
        public boolean belongsTo(final Object family)
        {
            return family == Host.class;
        }
    };

    private Host()
    {
    }

    public static synchronized void start()
    {
        for (final IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(TECHNOLOGIES))
        {
            TECHNOLOGY_LIST.add(new Technology(element));
        }
        ResourcesPlugin.getWorkspace().addResourceChangeListener(LISTENER, IResourceChangeEvent.POST_CHANGE);
        for (final IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
        {
            host(project).queueOpen();
        }
    }

    public static synchronized void stop()
    {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(LISTENER);
        JOB.cancel();
        WORK.clear();
        HOSTS.values().forEach(ProjectHost::close);
        TECHNOLOGY_LIST.clear();
    }

    /**
     * @return the host of the project (one per project)
     */
    public static ProjectHost host(final IProject project)
    {
        return HOSTS.computeIfAbsent(project, ProjectHost::new);
    }

    /**
     * Waits until no job runs or waits, the host's included: a workspace job may still hold the
     * resource notifications of the caller's changes. Not to be called from a job.
     */
    public static void waitUntilIdle() throws InterruptedException
    {
        while (!Job.getJobManager().isIdle())
        {
            Thread.sleep(10);
        }
    }

    /**
     * Queues work to run in the host's job, after the work queued before.
     */
    public static void run(final Runnable work)
    {
        WORK.add(work);
        JOB.schedule();
    }

    static List<Technology> technologies()
    {
        return TECHNOLOGY_LIST;
    }

    static void log(final Throwable e)
    {
        Platform.getLog(Platform.getBundle("javawebapp.stubs")).log(new Status(IStatus.ERROR, "javawebapp.stubs", //$NON-NLS-1$ //$NON-NLS-2$
                String.valueOf(e.getMessage()), e));
    }

    private static void resourceChanged(final IResourceChangeEvent event)
    {
        for (final IResourceDelta delta : event.getDelta().getAffectedChildren())
        {
            final IProject project = (IProject) delta.getResource();
            final ProjectHost host = host(project);
            final boolean openChanged = (delta.getFlags() & IResourceDelta.OPEN) != 0;
            if (delta.getKind() == IResourceDelta.REMOVED || openChanged && !project.isOpen())
            {
                run(host::close);
            }
            else if (delta.getKind() == IResourceDelta.ADDED || openChanged)
            {
                host.queueOpen();
            }
            else if ((delta.getFlags() & IResourceDelta.REPLACED) != 0)
            {
                // Deleted and created again between two notifications.
                run(host::close);
                host.queueOpen();
            }
            else
            {
                final Set<IResourceChange> changes = changes(delta);
                if (!changes.isEmpty())
                {
                    run(() -> host.fire(changes));
                }
            }
        }
        // Queued after the discovery of the same change, so participants and collectors see its technologies.
        Builds.resourceChanged(event);
        Collectors.changed(event);
    }

    private static Set<IResourceChange> changes(final IResourceDelta projectDelta)
    {
        final Set<IResourceChange> changes = new LinkedHashSet<IResourceChange>();
        try
        {
            projectDelta.accept(delta ->
            {
                if (delta != projectDelta && (delta.getKind() != IResourceDelta.CHANGED || delta.getFlags() != 0))
                {
                    final Set<IResourceChange.FLAG> flags = new LinkedHashSet<IResourceChange.FLAG>();
                    if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0)
                    {
                        flags.add(IResourceChange.FLAG.MOVED_TO);
                    }
                    changes.add(new Change(delta.getResource(), delta.getKind() == IResourceDelta.ADDED
                            ? IResourceChange.KIND.ADDED : delta.getKind() == IResourceDelta.REMOVED
                                    ? IResourceChange.KIND.REMOVED : IResourceChange.KIND.CHANGED, flags));
                }
                return true;
            });
        }
        catch (final CoreException e)
        {
            log(e);
        }
        return changes;
    }

    private record Change(IResource getResource, IResourceChange.KIND getKind, Set<IResourceChange.FLAG> getFlags) implements IResourceChange
    {
    }

    /**
     * A registered technology version; equal to another of the same id and version.
     */
    static final class Technology implements ITechnologyDescriptor
    {
        private final IConfigurationElement element;

        private Technology(final IConfigurationElement element)
        {
            this.element = element;
        }

        @Override
        public String getId()
        {
            return element.getAttribute("id"); //$NON-NLS-1$
        }

        @Override
        public String getVersion()
        {
            return element.getAttribute("version"); //$NON-NLS-1$
        }

        @Override
        public String getFacetId()
        {
            return element.getAttribute("facet"); //$NON-NLS-1$
        }

        /**
         * Creates the class named by the attribute, in the registering bundle, with these arguments.
         */
        <T> T create(final String attribute, final Class<T> type, final Class<?>[] parameters, final Object... arguments)
                throws ReflectiveOperationException
        {
            return type.cast(Platform.getBundle(element.getContributor().getName()).loadClass(element.getAttribute(attribute))
                    .getConstructor(parameters).newInstance(arguments));
        }

        @Override
        public boolean equals(final Object o)
        {
            return o instanceof ITechnologyExtensionIdentifier && getId().equals(((ITechnologyExtensionIdentifier) o).getId())
                    && getVersion().equals(((ITechnologyExtensionIdentifier) o).getVersion());
        }

        @Override
        public int hashCode()
        {
            return getId().hashCode() * 31 + getVersion().hashCode();
        }
    }

    /**
     * Adapts an IProject to its {@link Project}; registered in plugin.xml.
     */
    public static final class Adapters implements IAdapterFactory
    {
        @Override
        public <T> T getAdapter(final Object adaptable, final Class<T> adapterType)
        {
            return adaptable instanceof IProject && adapterType == Project.class
                    ? adapterType.cast(host((IProject) adaptable).getProject()) : null;
        }

        @Override
        public Class<?>[] getAdapterList()
        {
            return new Class<?>[] { Project.class };
        }
    }
}
