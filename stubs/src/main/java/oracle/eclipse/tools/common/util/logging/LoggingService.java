// Stand-in for the absent web-tools framework plug-in: logs to a plug-in's log.
package oracle.eclipse.tools.common.util.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes exceptions and messages to the log of a plug-in, given as a Plugin or as a bundle id.
 */
public final class LoggingService
{
    private LoggingService()
    {
    }

    public static void logException(final Plugin plugin, final Throwable t)
    {
        logException(plugin, t, null);
    }

    public static void logException(final Plugin plugin, final Throwable t, final String message)
    {
        log(plugin, IStatus.ERROR, message, t);
    }

    public static void logException(final String pluginId, final Throwable t)
    {
        logException(pluginId, t, null);
    }

    public static void logException(final String pluginId, final Throwable t, final String message)
    {
        write(Platform.getLog(Platform.getBundle(pluginId)), pluginId, IStatus.ERROR, message, t);
    }

    public static void logInfo(final Plugin plugin, final String message)
    {
        log(plugin, IStatus.INFO, message, null);
    }

    private static void log(final Plugin plugin, final int severity, final String message, final Throwable t)
    {
        write(plugin.getLog(), plugin.getBundle().getSymbolicName(), severity, message, t);
    }

    private static void write(final ILog log, final String pluginId, final int severity, final String message,
            final Throwable t)
    {
        final String text = message != null ? message : t != null && t.getMessage() != null ? t.getMessage() : ""; //$NON-NLS-1$
        log.log(new Status(severity, pluginId, text, t));
    }
}
