/*
 * For a non-incremental operation whose rule is a project, resets that project's web-app class
 * loader and waits for the rebuild to finish. execute acts only when the project is accessible and
 * adapts to a Project with a JavaWebAppTechnologyExtension; in every other case it returns without
 * doing anything. A reset that is not signalled within the update timeout is logged as information
 * rather than thrown, so the caller goes on with whatever loader is current.
 */
package oracle.eclipse.tools.webtier.javawebapp.app;

import oracle.eclipse.tools.application.common.services.appservices.IAppClassLoaderProvider;
import oracle.eclipse.tools.common.services.concurrency.PreLockCommand;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.webtier.javawebapp.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class WebAppClassloaderResetCommand implements PreLockCommand
{

    /**
     * Shares the manager's configured update timeout, 60000 ms unless the system property sets
     * another value.
     */
    private static final int TIMEOUT = WebAppClassLoaderManager.CLASSLOADER_UPDATE_TIMEOUT;

    private static final boolean DEBUG_CLASSLOADER_RESET = Boolean.valueOf( Platform.getDebugOption( "oracle.eclipse.tools.webtier.javawebapp/debug/classloader/resetcommand" ) );
    private static final boolean CLASSLOADER_RESET_PERF = Boolean.valueOf( Platform.getDebugOption( "oracle.eclipse.tools.webtier.javawebapp/debug/classloader/resetcommand/perf" ) );

    @Override
    public void execute( ISchedulingRule rule, boolean isIncremental )
            throws InterruptedException
    {
        // Incremental runs and rules other than a single project are ignored.
        if ( ! isIncremental && rule instanceof IProject )
        {
            IProject iProject = (IProject) rule;
            if ( DEBUG_CLASSLOADER_RESET )
            {
                System.out.println( "->WebAppClassloaderResetCommand executing for: " + iProject.getName());
            }

            // we can't really do much here if ! iProject.isAccessible()
            if ( ! iProject.isAccessible() )
            {
                if ( DEBUG_CLASSLOADER_RESET )
                {
                    System.out.println( "->WebAppClassloaderResetCommand done: " + iProject.getName() + " not accessible");
                }
                return;
            }


            Project project = iProject.getAdapter( Project.class );
            if ( project != null )
            {
                // startTime stays 0 when perf tracing is off and is read only when it is on.
                long startTime = 0;
                if ( CLASSLOADER_RESET_PERF )
                {
                    startTime = System.currentTimeMillis();
                }
                JavaWebAppTechnologyExtension techExt =
                        (JavaWebAppTechnologyExtension) project.getTechnologyExtensionById( JavaWebAppTechnologyExtension.ID );

                if ( techExt != null )
                {
                    final IAppClassLoaderProvider.IUpdateEvent resetEvent = techExt.reset();
                    // The wait's return value is ignored; isSignalled is checked below instead.
                    resetEvent.waitForSignal( TIMEOUT );
                    // An event still unsignalled after the wait is only logged, and execute
                    // returns normally.
                    if ( ! resetEvent.isSignalled() )
                    {
                        if ( DEBUG_CLASSLOADER_RESET )
                        {
                            System.err.println("--X WebAppClassloaderResetCommand failed to execute for: " + iProject.getName());
                        }
                        LoggingService.logInfo( Activator.getDefault(), "Unable to reset classloader for " + iProject.getName()
                                + " within "  + TIMEOUT + "ms" );
                    }

                    if ( DEBUG_CLASSLOADER_RESET )
                    {
                        System.out.println("--> WebAppClassloaderResetCommand executed for: " + iProject.getName());
                    }

                }

                if (CLASSLOADER_RESET_PERF)
                {
                    // The measured time covers the whole reset including the wait, and is printed
                    // even when no extension was found.
                    long totalTime = System.currentTimeMillis() - startTime;
                    System.out.println("WebAppClassloaderResetCommand executing for " + iProject.getName() +
                            " with time, " + totalTime );
                }

            }
        }
    }
}
