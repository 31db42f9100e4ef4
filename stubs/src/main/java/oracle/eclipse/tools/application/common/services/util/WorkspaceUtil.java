// Stand-in for the absent web-tools framework plug-in: maps file system locations to workspace resources.
package oracle.eclipse.tools.application.common.services.util;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * Maps file system locations to workspace resources.
 */
public final class WorkspaceUtil
{
    private WorkspaceUtil()
    {
    }

    /**
     * @param project the project whose resource is preferred when several map to the location
     * @param url a {@code file:} URL of a file or folder
     * @return the workspace file or folder at that location, or null if it is not in the workspace
     */
    public static IResource convertToResource(IProject project, URL url)
    {
        if (url == null || !"file".equals(url.getProtocol())) //$NON-NLS-1$
        {
            return null;
        }
        final URI uri;
        try
        {
            uri = url.toURI();
        }
        catch (final URISyntaxException e)
        {
            return null;
        }
        final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        final IResource[] candidates = new File(uri).isDirectory() ? root.findContainersForLocationURI(uri)
                : root.findFilesForLocationURI(uri);
        IResource found = null;
        for (final IResource candidate : candidates)
        {
            if (candidate.getType() == IResource.ROOT)
            {
                continue;
            }
            if (project != null && project.equals(candidate.getProject()))
            {
                return candidate;
            }
            if (found == null)
            {
                found = candidate;
            }
        }
        return found;
    }

    /**
     * @return the workspace file at the file's location, or null if the location is outside the
     *         workspace; the file may not exist
     */
    public static IFile getWorkspaceFile(File file)
    {
        if (file == null)
        {
            return null;
        }
        return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(Path.fromOSString(file.getAbsolutePath()));
    }
}
