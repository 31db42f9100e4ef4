// Stand-in for the absent web-tools framework plug-in: the application class loader service.
package oracle.eclipse.tools.application.common.services.appservices;

import oracle.eclipse.tools.common.services.project.app.services.IAppService;

/**
 * Gives the class loader of an application project and lets it be rebuilt.
 */
public interface IAppClassLoaderProvider extends IAppService
{
    /**
     * @return a handle on the current application class loader, or null if it could not be
     *         created; every handle must be released with {@link IClassLoader#close()}
     */
    IClassLoader getAppClassLoader();

    /**
     * Starts a rebuild of the application class loader.
     *
     * @return the event that is signalled when the new loader is published
     */
    IUpdateEvent reset();

    /**
     * A reference-counted handle on an application class loader.
     */
    interface IClassLoader
    {
        /**
         * Releases this handle.
         */
        void close();

        Class<?> loadClass(String name) throws ClassNotFoundException;
    }

    /**
     * Signalled when a rebuilt class loader has been published.
     */
    interface IUpdateEvent
    {
        /**
         * Blocks until the event is signalled or the timeout passes.
         *
         * @return whether the event was signalled
         */
        boolean waitForSignal(int timeoutMs);

        boolean isSignalled();
    }
}
