/*
 * Keeps one replaceable application class loader per project and rebuilds it in a background
 * workspace job on request. invalidate hands the request to UpdateJob.run, which registers an
 * UpdateEvent stamped one past the job's last stamp and schedules the job. The job bumps a version
 * counter shared with the manager, builds a loader from the project's class path, swaps it into
 * the ClassLoaderReference and then signals each waiting event whose stamp it has reached. get
 * returns the loader current at that moment, and a caller of invalidate may block on the returned
 * event until the rebuild lands or a timeout passes.
 */
package oracle.eclipse.tools.webtier.javawebapp.app;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.eclipse.tools.application.common.services.appservices.IAppClassLoaderProvider;
import oracle.eclipse.tools.application.common.services.util.LogMgr;
import oracle.eclipse.tools.application.common.services.util.WorkspaceUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public final class WebAppClassLoaderManager
{
    /**
     * A one-shot completion flag for one rebuild request: it is set once an update with a stamp at
     * least equal to its own has finished, and it is never cleared.
     */
    private static class UpdateEvent implements IAppClassLoaderProvider.IUpdateEvent
    {
        public UpdateEvent( IProject project, Integer timestamp )
        {
            _project = project;
            _timestamp = timestamp;
        }

        public boolean waitForSignal( int timeoutMs )
        {
            // The update job runs under the workspace root rule, so a caller whose own job holds a
            // rule conflicting with the project is rejected rather than left waiting on a job its
            // rule can hold back.
            Job currentJob = Job.getJobManager().currentJob();

            if ( currentJob != null )
            {
                ISchedulingRule rule = currentJob.getRule();
                if ( rule != null && rule.isConflicting( _project ) )
                {
                    throw new IllegalStateException(
                            "Cannot block on event while holding a rule that conflicts with the update job" );
                }
            }

            // MINIMUM_TIMEOUT is also the polling slice below, so shorter waits are refused.
            if ( timeoutMs < MINIMUM_TIMEOUT )
            {
                throw new IllegalArgumentException( "timeout must be at least "
                        + MINIMUM_TIMEOUT
                        + " milliseconds" );
            }

            if ( _isSignalled )
            {
                return true;
            }

            /* Use the minimum timeout as time slice. I.e. This thread wakes up every
             * MINIMUM_TIMEOUT milliseconds to see if we have satisfied.
             */
            int timeSlice = MINIMUM_TIMEOUT;

            /* The minimum timeout is 500 milliseconds.
             * If the requested timeout is xxx ms, we want to wake up 500ms after that time.
             * So we won't exit too early while doing the work too.
             * Simple integer upscaling, will always give a timeout in the next 500th millisecond interval
             * beyond the request.
             */
            int maxTries = timeoutMs / timeSlice + 1;
            // With maxTries from the division above, a 60000 ms timeout allows 121 slices, ending
            // at most about 60.5 s after the call; 1200 ms allows 3 slices, about 1.5 s.
            int numTries = 0; // start at 0


            /* loop control: _isSignalled is volatile, so we don't
             * get a cached version of it.
             *
             * 1)   _isSignalled is true ->  break; not timeout
             * 2)   didn't time out, but _isSignalled is still false -> loop again
             */
            while( !_isSignalled  &&  numTries < maxTries )
            {
                // The flag is read outside the lock, so a signal landing between that read and the
                // wait is missed by notifyAll; the wait then runs out its slice and the loop
                // rereads the flag, costing at most 500 ms.
                synchronized  ( _waitObject )
                {
                    try
                    {
                        // A slice counts as used even when notifyAll wakes the thread early.
                        numTries ++;
                        _waitObject.wait( timeSlice );
                    }
                    /* An interrupt ends the wait; the interrupt flag is set again
                     * for the caller.
                     */
                    catch( InterruptedException e )
                    {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            // False means the timeout or an interrupt ended the wait before the update arrived.
            return _isSignalled;
        }

        public void signal()
        {
            // The flag is set under the lock used for waiting so notifyAll reaches threads already
            // inside wait.
            synchronized( _waitObject )
            {
                _isSignalled = true;
                _waitObject.notifyAll();
            }
        }

        public final boolean isSatisfied( Integer timeStamp )
        {
            boolean result = false;

            synchronized( _waitObject )
            {
                // An event stamped 2 is satisfied by the update that published stamp 2 or any
                // later one, so one finished rebuild can release several pending requests.
                result = timeStamp.compareTo( _timestamp ) >= 0;
            }

            return result;
        }

        private final Object _waitObject = new Object();
        private final IProject _project;
        private final Integer _timestamp;
        private volatile boolean _isSignalled;

        public boolean isSignalled()
        {
            return _isSignalled;
        }
    }

    /**
     * Both methods are synchronized, so an event added around a signalUpdate call is either
     * checked in that pass or left for the next update.
     */
    private static class UpdateEventManager
    {
        private final CopyOnWriteArrayList<UpdateEvent> _waitingEvents = new CopyOnWriteArrayList<UpdateEvent>();

        public UpdateEventManager()
        {
            // Intentionally left blank.
        }

        public synchronized void addEvent( UpdateEvent updateEvent )
        {
            _waitingEvents.add( updateEvent );
        }

        public synchronized void signalUpdate( Integer timeStamp )
        {
            // Matches are collected, then removed and signalled, so an event leaves the list the
            // first time an update satisfies it.
            List<UpdateEvent> satisfied = new ArrayList<UpdateEvent>();
            for ( UpdateEvent event : _waitingEvents )
            {
                if ( event.isSatisfied( timeStamp ) )
                {
                    satisfied.add( event );
                }
            }

            for ( UpdateEvent satisfiedEvent : satisfied )
            {
                _waitingEvents.remove( satisfiedEvent );
                satisfiedEvent.signal();
            }
        }
    }

    /**
     * Rebuilds the loader behind the shared ClassLoaderReference; the manager creates one instance
     * per project and schedules it again on each invalidate.
     */
    private static class UpdateJob extends WorkspaceJob
    {
        public UpdateJob( IProject project, ClassLoaderReference updateReference,
                AtomicInteger nextVersionStamp )
        {
            super( "Updating classloader" );
            _updateReference = updateReference;
            _jproj = JavaCore.create( project );
            _nextVersionStamp = nextVersionStamp;
            // Until the first run this holds the stamp of the loader the manager created, which is
            // 1, so the first request is stamped 2.
            _currentStamp = _nextVersionStamp.intValue();
            _project = project;
            // The workspace root rule makes the rebuild exclusive with any job holding a resource
            // rule in the same workspace.
            setRule( project.getWorkspace().getRoot() );
        }

        @Override
        public IStatus runInWorkspace( IProgressMonitor monitor )
                throws CoreException
        {
            // The stamp is taken at the start of the run, so a request made while this run is in
            // progress is stamped past it and waits for the next run.
            _currentStamp = _nextVersionStamp.incrementAndGet();

            // Don't try to recreate an inaccessible project, just return OK.
            if ( !_project.isAccessible() )
            {
                _manager.signalUpdate( _currentStamp);
                return Status.OK_STATUS;
            }

            ReusableClassLoader newLoader = createAppClassLoader( _currentStamp);

            // get() acquires the old loader and the finally block closes it even if set fails;
            // after dispose get returns null and set disposes the new loader instead of storing
            // it.
            ReusableClassLoader oldLoader = _updateReference.get();
            try
            {
                _updateReference.set( newLoader );

                if ( oldLoader != null )
                {
                    oldLoader.markStale();
                }
            }
            finally
            {
                if ( oldLoader != null )
                {
                    oldLoader.close();
                }
            }

            // Signalling follows the swap, so a released waiter calling get receives this loader
            // or a newer one, unless the manager was disposed.
            _manager.signalUpdate( _currentStamp );

            if ( DEBUG_CLASSLOADER )
            {
                System.out.println( ">>>>> Classloader updated for " + _jproj.getProject().getName() );
            }

            return Status.OK_STATUS;
        }

        private ReusableClassLoader createAppClassLoader( Integer timestamp )
        {
            ClassLoader cl = null;
            // The useWebtierClassLoader system property set to exactly true selects the loader
            // built from the Java project; any other value or none builds a JarSafeJarClassLoader
            // from the entries computed below, with external entries kept.
            if ( "true".equals( System.getProperty( "useWebtierClassLoader" ) ) )
            {
                if ( DEBUG_CLASSLOADER )
                {
                    System.out.println( ">>>> Creating new classloader for: " + _project.getName() );
                }
                cl = new WebTierJarClassLoader( _jproj, false );
            }
            else
            {
                if ( DEBUG_CLASSLOADER )
                {
                    System.out.println( ">>>> Creating old classloader for: " + _project.getName() );
                }
                List<JarSafeJarClassLoader.ClassPathEntry> jarFiles = getProjectClassPathEntries( false );
                cl = new JarSafeJarClassLoader( jarFiles );
            }
            return new ReusableClassLoader( _project, cl, timestamp);
        }

        /**
         * Turns each package fragment root into a file on disk plus the workspace resource it maps
         * to where one exists; roots that yield no path are left out.
         */
        private List<JarSafeJarClassLoader.ClassPathEntry> getProjectClassPathEntries( boolean filterOutExternals )
        {
            List<JarSafeJarClassLoader.ClassPathEntry> result = new ArrayList<JarSafeJarClassLoader.ClassPathEntry>();
            if ( _jproj != null && _jproj.exists() )
            {
                try
                {
                    for ( IPackageFragmentRoot entry : _jproj.getAllPackageFragmentRoots() )
                    {
                        IPath path = null;
                        IResource res = JarSafeJarClassLoader.ClassPathEntry.NOT_A_WORKSPACE_RESOURCE;
                        // The resource of an external root is looked up from its file URL, falling
                        // back to NOT_A_WORKSPACE_RESOURCE; with filterOutExternals set these
                        // roots get no path and are skipped.
                        if ( entry.isExternal() )
                        {
                            if ( !filterOutExternals )
                            {
                                path = entry.getPath();

                                URL url;
                                try
                                {
                                    url = path.toFile().getAbsoluteFile().toURI().toURL();
                                    res = WorkspaceUtil.convertToResource( _project, url );
                                    if ( res == null )
                                    {
                                        res = JarSafeJarClassLoader.ClassPathEntry.NOT_A_WORKSPACE_RESOURCE;
                                    }
                                }
                                catch ( MalformedURLException e )
                                {
                                    // The path is already set here, so the entry is still added,
                                    // with a null resource.
                                    res = null;
                                }
                            }
                        }
                        else if ( entry.isArchive() )
                        {
                            // Archives inside the workspace use the raw file-system location of
                            // their resource.
                            path = entry.getResource().getRawLocation();
                            res = entry.getResource();
                        }
                        else
                        {
                            IResource resource = entry.getCorrespondingResource();
                            res = entry.getResource();
                            // A source root contributes its output folder, not its source folder.
                            if ( entry.getKind() == IPackageFragmentRoot.K_SOURCE )
                            {
                                if ( entry.getResource().getProject().equals( _jproj.getProject() ) )
                                {
                                    final IClasspathEntry cpEntry = JavaCore.getResolvedClasspathEntry( entry.getRawClasspathEntry() );

                                    path = cpEntry.getOutputLocation();
                                    // A null output location means the root uses the project
                                    // default; either way the first segment, the project name, is
                                    // dropped and the rest appended to the project location, so
                                    // /web/build/classes under a project at /home/ws/web becomes
                                    // /home/ws/web/build/classes.
                                    if ( path == null )
                                    {
                                        path = _jproj.getOutputLocation();
                                        path = _jproj.getProject().getLocation().append( path.removeFirstSegments( 1 ) );
                                    }
                                    else
                                    {
                                        // A specific output location is a workspace path inside the
                                        // project, so it is resolved against the project location,
                                        // which may lie outside the workspace directory.
                                        path = _jproj.getProject().getLocation().append( path.removeFirstSegments( 1 ) );
                                    }
                                }
                                else
                                {
                                    // A source root owned by another project maps to that
                                    // project's default output folder; its own per-entry output
                                    // location is not consulted.
                                    path = entry.getJavaProject().getOutputLocation();
                                    path = entry.getJavaProject().getProject()
                                            .getLocation().append( path.removeFirstSegments( 1 ) );
                                }
                            }
                            else
                            {
                                // Binary class folders in the workspace use their resource's
                                // location.
                                path = resource.getLocation();
                            }
                        }
                        if ( path != null )
                        {
                            result.add( new JarSafeJarClassLoader.ClassPathEntry( path.toFile(), res ) );
                        }
                    }

                    return result;
                }
                catch ( JavaModelException e )
                {
                    // On a Java model failure the entries gathered so far are returned.
                    LogMgr.getUnhandledExceptionLogger().error( "getAllTypes failed:", e );
                }
            }

            return result;
        }

        public IAppClassLoaderProvider.IUpdateEvent run()
        {
            // Requests made before the job starts share this stamp, e.g. 2 when the last loader
            // was stamped 1, and are released by the same run.
            UpdateEvent updateEvent = new UpdateEvent( _project, _currentStamp + 1);
            _manager.addEvent( updateEvent );
            schedule();

            return updateEvent;
        }

        public void dispose()
        {
            // This is the same reference the manager owns, so after the manager's own dispose call
            // it is already empty and nothing more happens.
            _updateReference.dispose();
        }

        private final ClassLoaderReference _updateReference;
        private final IJavaProject _jproj;
        private final IProject _project;
        private final AtomicInteger _nextVersionStamp;
        private volatile Integer _currentStamp;

        private final UpdateEventManager _manager = new UpdateEventManager();

    }

    /**
     * A null loader marks the reference as disposed; the constructor is always given a loader, so
     * null appears only after dispose.
     */
    private static class ClassLoaderReference
    {
        private ReusableClassLoader _loader;

        public ClassLoaderReference( ReusableClassLoader loader )
        {
            _loader = loader;
        }

        /**
         * The loader is acquired while locked, so it cannot be swapped between the read and the
         * acquire. After dispose this returns null, and a loader set after dispose is disposed.
         */
        public final synchronized ReusableClassLoader get()
        {
            if ( _loader != null )
            {
                _loader.acquire();
            }

            return _loader;
        }

        public final synchronized void set( ReusableClassLoader loader )
        {
            if ( _loader == null )
            {
                loader.dispose();
                return;
            }
            _loader = loader;
        }

        public synchronized void dispose()
        {
            if ( _loader != null )
            {
                _loader.dispose();
                _loader = null;
            }
        }
    }

    /**
     * Platform.getDebugOption gives null when the option is unset, which Boolean.valueOf turns
     * into false.
     */
    private static final boolean DEBUG_CLASSLOADER = Boolean.valueOf( Platform.getDebugOption("oracle.eclipse.tools.webtier.javawebapp/debug/classloader") );

    private static final String KEY_CLASSLOADER_UPDATE_TIMEOUT = "oracle.eclipse.tools.webtier.javawebapp.classloader.update.timeout";
    private static final int DEFAULT_TIMEOUT = 60000; /* 60s*/
    private static final int MINIMUM_TIMEOUT = 500; /* 500ms */
    public static final int CLASSLOADER_UPDATE_TIMEOUT;

    /**
     * The timeout defaults to 60000 ms when the property is unset or not an integer; waitForSignal
     * refuses values below 500, so a smaller setting makes those waits throw.
     */
    static
    {
        String val=System.getProperty( KEY_CLASSLOADER_UPDATE_TIMEOUT, String.valueOf(DEFAULT_TIMEOUT) );

        int intVal = DEFAULT_TIMEOUT;
        try
        {
            intVal = Integer.parseInt( val );
        }
        catch ( NumberFormatException e )
        {
            intVal = DEFAULT_TIMEOUT;
        }
        if ( DEBUG_CLASSLOADER )
        {
            System.out.println("> WebAppClassLoaderTimeOut: " + intVal + "ms <");
        }
        CLASSLOADER_UPDATE_TIMEOUT = intVal;
    }

    public WebAppClassLoaderManager( IProject project )
    {
        // Until the first update runs, get returns this empty-classpath loader stamped 1; the
        // counter is shared with the job so stamps keep rising across runs.
        ClassLoader cl = new JarSafeJarClassLoader(Collections.EMPTY_LIST);
        AtomicInteger versionStampCounter = new AtomicInteger(0);
        _currentReference = new ClassLoaderReference( new ReusableClassLoader( project, cl, versionStampCounter.incrementAndGet()) );
        _updateJob = new UpdateJob( project, _currentReference, versionStampCounter);
    }

    public void dispose()
    {
        // The reference is disposed before the job is cancelled, so a run still in progress hands
        // its new loader to set, which disposes it.
        _currentReference.dispose();
        _updateJob.cancel();
        _updateJob.dispose();
    }

    public IAppClassLoaderProvider.IClassLoader get() throws CoreException
    {
        // The loader comes back acquired, or null once the manager is disposed.
        return _currentReference.get();
    }

    public IAppClassLoaderProvider.IUpdateEvent invalidate()
    {
        // The rebuild runs asynchronously; the returned event lets a caller wait for it.
        return _updateJob.run();
    }

    private final ClassLoaderReference _currentReference;
    private final UpdateJob _updateJob;
}
