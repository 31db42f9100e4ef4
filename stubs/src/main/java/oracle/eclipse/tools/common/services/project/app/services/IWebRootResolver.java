// Stand-in for the absent web-tools framework plug-in: maps web-root paths to workspace resources.
package oracle.eclipse.tools.common.services.project.app.services;

import org.eclipse.core.resources.IResource;

/**
 * Maps a path relative to the web root ("/" is the root) to a workspace resource.
 */
public interface IWebRootResolver extends IAppService
{
    IResource getResourceForPath(String webRootRelativePath);
}
