// Stand-in for the absent web-tools framework plug-in: a command run before a scheduling-rule lock is taken.
package oracle.eclipse.tools.common.services.concurrency;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * A command the host runs before it takes the lock of a rule, e.g. a project before a build.
 */
public interface PreLockCommand
{
    void execute(ISchedulingRule rule, boolean isIncremental) throws InterruptedException;
}
