// Stand-in host: runs the registered pre-lock commands before builds and the discovery participants on changes.
package javawebapp.stubs.host;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.concurrency.PreLockCommand;
import oracle.eclipse.tools.common.services.dependency.artifact.discovery.IDiscoveryParticipant;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Builds through the registered {@code <command class/>}s of {@link #PRE_LOCK_COMMANDS}, and gives the
 * resources of each workspace change to the registered {@code <participant class/>}s of
 * {@link #DISCOVERY_PARTICIPANTS} in the host's job.
 */
public final class Builds
{
    public static final String PRE_LOCK_COMMANDS = "javawebapp.stubs.preLockCommands"; //$NON-NLS-1$

    public static final String DISCOVERY_PARTICIPANTS = "javawebapp.stubs.discoveryParticipants"; //$NON-NLS-1$

    private Builds()
    {
    }

    /**
     * Runs each pre-lock command with the project as rule (incremental for incremental and auto
     * builds), then builds the project, which takes the lock.
     */
    public static void build(final IProject project, final int kind, final IProgressMonitor monitor)
            throws CoreException, InterruptedException
    {
        final boolean incremental = kind == IncrementalProjectBuilder.INCREMENTAL_BUILD
                || kind == IncrementalProjectBuilder.AUTO_BUILD;
        for (final IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(PRE_LOCK_COMMANDS))
        {
            ((PreLockCommand) element.createExecutableExtension("class")).execute(project, incremental); //$NON-NLS-1$
        }
        project.build(kind, monitor);
    }

    /**
     * Queues the discovery participants over the resources of the change; called by the host's listener.
     */
    static void resourceChanged(final IResourceChangeEvent event)
    {
        final Set<IResource> changed = new LinkedHashSet<IResource>();
        try
        {
            event.getDelta().accept(delta ->
            {
                if (delta.getResource().getType() != IResource.ROOT
                        && (delta.getKind() != IResourceDelta.CHANGED || delta.getFlags() != 0))
                {
                    changed.add(delta.getResource());
                }
                return true;
            });
        }
        catch (final CoreException e)
        {
            Host.log(e);
        }
        if (!changed.isEmpty())
        {
            Host.run(() ->
            {
                for (final IConfigurationElement element : Platform.getExtensionRegistry()
                        .getConfigurationElementsFor(DISCOVERY_PARTICIPANTS))
                {
                    try
                    {
                        ((IDiscoveryParticipant) element.createExecutableExtension("class")) //$NON-NLS-1$
                                .startDiscovery(() -> changed, new NullProgressMonitor());
                    }
                    catch (final CoreException e)
                    {
                        Host.log(e);
                    }
                }
            });
        }
    }
}
