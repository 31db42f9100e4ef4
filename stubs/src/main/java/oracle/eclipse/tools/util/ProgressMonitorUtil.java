// Stand-in for the absent web-tools framework plug-in: null-safe progress monitor calls.
package oracle.eclipse.tools.util;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Progress monitor calls that accept a null monitor.
 */
public final class ProgressMonitorUtil
{
    private ProgressMonitorUtil()
    {
    }

    public static void beginTask(final IProgressMonitor monitor, final String name, final int totalWork)
    {
        if (monitor != null)
        {
            monitor.beginTask(name, totalWork);
        }
    }

    public static void done(final IProgressMonitor monitor)
    {
        if (monitor != null)
        {
            monitor.done();
        }
    }
}
