// Stand-in for the absent web-tools framework plug-in: Java project checks.
package oracle.eclipse.tools.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

/**
 * Java project checks.
 */
public final class JavaProjectUtil
{
    private JavaProjectUtil()
    {
    }

    /**
     * @return whether the project is accessible and has the Java nature
     */
    public static boolean isJavaProject(final IProject project)
    {
        if (project == null || !project.isAccessible())
        {
            return false;
        }
        try
        {
            return project.hasNature(JavaCore.NATURE_ID);
        }
        catch (final CoreException e)
        {
            return false;
        }
    }
}
