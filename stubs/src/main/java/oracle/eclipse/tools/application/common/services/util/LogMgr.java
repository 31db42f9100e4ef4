// Stand-in for the absent web-tools framework plug-in: gives the framework's loggers.
package oracle.eclipse.tools.application.common.services.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

/**
 * Gives the framework's loggers.
 */
public final class LogMgr
{
    private LogMgr()
    {
    }

    /**
     * @return the log for exceptions that nobody else handles (the log of this bundle)
     */
    public static ILog getUnhandledExceptionLogger()
    {
        return Platform.getLog(LogMgr.class);
    }
}
