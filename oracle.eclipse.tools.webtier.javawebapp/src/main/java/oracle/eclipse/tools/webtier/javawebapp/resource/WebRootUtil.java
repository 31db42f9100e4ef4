/*
 * Turns a workspace file into its path below the web application root: it asks the project's
 * web-root resolver which resource serves "/" and strips that resource's project-relative path
 * from the file's own.
 */
package oracle.eclipse.tools.webtier.javawebapp.resource;

import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.IWebRootResolver;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class WebRootUtil {

    /**
     * Returns an empty string when the project has no resolver, the resolver has no root resource,
     * or the file lies outside the root.
     */
    public static String getRuntimePath(IFile file) {
        IProject eclipseProject = file.getProject();
        Project proj = eclipseProject.getAdapter(Project.class);
        IWebRootResolver rootResolver =
            proj.getAppService(IWebRootResolver.class);
        if (rootResolver != null) {
            IResource resourceForPath = rootResolver.getResourceForPath("/");
            if (resourceForPath != null) {
                IPath designTimeRootPath = resourceForPath.getProjectRelativePath();
                // For example, root "WebContent" and file "WebContent/pages/a.jsp" drop one
                // segment, giving "/pages/a.jsp".
                IPath designTimeFilePath = file.getProjectRelativePath();
                // check if the file is in the web root
                if (designTimeRootPath.isPrefixOf(designTimeFilePath)) {
                    // remove segments from design time path matching root
                    IPath rootRelativeFilePath =
                        designTimeFilePath.removeFirstSegments(designTimeRootPath.segmentCount());
                    // make absolute if it is relative to have leading '/'
                    return rootRelativeFilePath.makeAbsolute().toString();
                }
            }
        }

        return "";
    }
}
