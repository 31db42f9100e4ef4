package oracle.eclipse.tools.webtier.javawebapp;

import oracle.eclipse.tools.application.common.services.appservices.IAppClassLoaderProvider;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;
import oracle.eclipse.tools.webtier.javawebapp.app.JavaWebAppTechnologyExtension;
import oracle.eclipse.tools.webtier.javawebapp.app.WebAppClassLoaderManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin
{
    public static final String PLUGIN_ID = "oracle.eclipse.tools.webtier.javawebapp";
    
    // The shared instance.
    private static Activator plugin;

    /**
     * Read once at class load. A missing debug option gives null, and Boolean.valueOf(null) is
     * false, so tracing stays off unless the option is "true".
     */
    private static final boolean DEBUG_CLASSLOADER = Boolean.valueOf(Platform.getDebugOption(PLUGIN_ID + "/debug/classloader"));
    private static final int TIMEOUT = WebAppClassLoaderManager.CLASSLOADER_UPDATE_TIMEOUT;

    @Override
    public void start( BundleContext context )
        throws Exception
    {
        super.start( context );
        // Set only after super.start succeeds, so getDefault() returns null until then; log()
        // relies on that null check.
        plugin = this;

        // If the common services preferences report the disabled mode, manually
        // initialize the classloaders for all workspace projects during startup
        // via a one-time job.
        if (oracle.eclipse.tools.common.services.Activator.getDefault().getPreferences().isDisabled()) {
            final IWorkspace workspace = ResourcesPlugin.getWorkspace();
            final IProject[] projects = workspace.getRoot().getProjects();
            // The project array is a snapshot taken at startup, so projects created later are not
            // handled by this job.
            ClassLoaderInitJob job = new ClassLoaderInitJob(projects);
            job.schedule();
        }
    }

    @Override
    public void stop( BundleContext context )
        throws Exception
    {
        // Cleared before super.stop, so from this point on log() prints stack traces instead of
        // writing to the platform log.
        plugin = null;
        super.stop( context );
    }

    public static Activator getDefault()
    {
        return plugin;
    }
    
    /**
     * This job is run once at startup in the disabled mode, and goes through
     * the entire workspace and ensures that all the app services do a blocking
     * initialization of their classloaders.
     */
    private static class ClassLoaderInitJob extends WorkspaceJob {
        private final IProject[] projects;
        
        private ClassLoaderInitJob(IProject[] projects) {
            super("Initialize Java Classloaders");
            this.projects = projects;
        }
        @Override
        public IStatus runInWorkspace( IProgressMonitor monitor )
            throws CoreException
        {
            // Initialize the classloaders for all the workspace projects that
            // we can find an javawebapp app service on - and do it synchronously.
            for (IProject project : this.projects) {
                // Closed or missing projects cannot be adapted or queried, so they are skipped.
                if (!project.isAccessible()) {
                    continue;
                }
                Project proj = project.getAdapter(Project.class);
                if (proj != null) {
                    ITechnologyExtension techExt = proj.getTechnologyExtensionById(JavaWebAppTechnologyExtension.ID);
                    if (techExt instanceof IAppClassLoaderProvider) {
                        if (DEBUG_CLASSLOADER) System.out.println(">> STARTUP CLASSLOADER RESET for "+project.getName()+" <<");
                        IAppClassLoaderProvider.IUpdateEvent event = ((IAppClassLoaderProvider)techExt).reset();
                        // Waits at most TIMEOUT for this project's reset to signal before going
                        // on. Projects are therefore reset one after another inside this single
                        // job, and a slow project only delays the loop.
                        event.waitForSignal(TIMEOUT);
                    }
                }
            }
            // Always reports OK. The outcome of each project's reset is not reflected in the
            // returned status.
            return Status.OK_STATUS;
        }
    }
    
    /**
     * Logs at ERROR level under PLUGIN_ID with an empty message. Before start() or after stop(),
     * it prints the stack trace to stderr instead.
     */
    public static void log(Throwable t) {
        if (getDefault() != null) {
            getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, "", t));
        } else {
            t.printStackTrace();
        }
    }
}
