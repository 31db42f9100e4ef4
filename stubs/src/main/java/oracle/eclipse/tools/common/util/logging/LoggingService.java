// Stand-in for the absent web-tools framework plug-in: logs to a plug-in's log.
package oracle.eclipse.tools.common.util.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Writes exceptions and messages to the log of a plug-in, given as a Plugin or as a bundle id.
 * Without a log (e.g. the plug-in is not started), it prints to standard error.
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
        final Bundle bundle = Platform.getBundle(pluginId);
        write(bundle == null ? null : Platform.getLog(bundle), pluginId, IStatus.ERROR, message, t);
    }

    public static void logInfo(final Plugin plugin, final String message)
    {
        log(plugin, IStatus.INFO, message, null);
    }

    private static void log(final Plugin plugin, final int severity, final String message, final Throwable t)
    {
        final Bundle bundle = plugin == null ? null : plugin.getBundle();
        write(bundle == null ? null : plugin.getLog(), bundle == null ? "unknown" : bundle.getSymbolicName(), //$NON-NLS-1$
                severity, message, t);
    }

    private static void write(final ILog log, final String pluginId, final int severity, final String message,
            final Throwable t)
    {
        final String text = message != null ? message : t != null && t.getMessage() != null ? t.getMessage() : ""; //$NON-NLS-1$
        if (log != null)
        {
            log.log(new Status(severity, pluginId, text, t));
            return;
        }
        System.err.println(pluginId + ": " + text); //$NON-NLS-1$
        if (t != null)
        {
            t.printStackTrace();
        }
    }
}
