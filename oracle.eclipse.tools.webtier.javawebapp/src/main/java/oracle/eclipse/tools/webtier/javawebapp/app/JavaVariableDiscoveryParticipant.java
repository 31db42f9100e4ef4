/*
 * Reacts to changed resources during artifact discovery by resetting class loaders. It gathers the
 * distinct projects of changed files whose content type is, or derives from, Java class or JSP
 * source. Each such project with a Project adapter and an IAppClassLoaderProvider app service then
 * gets reset() once. Resets are requested without waiting on the returned event.
 */
package oracle.eclipse.tools.webtier.javawebapp.app;

import java.util.HashSet;
import java.util.Set;

import oracle.eclipse.tools.application.common.services.appservices.IAppClassLoaderProvider;
import oracle.eclipse.tools.common.services.dependency.artifact.discovery.AbstractSimpleDiscoveryParticipant;
import oracle.eclipse.tools.common.services.dependency.artifact.discovery.IDiscoveryContext;
import oracle.eclipse.tools.common.services.dependency.artifact.discovery.IDiscoveryParticipant;
import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

public class JavaVariableDiscoveryParticipant
  extends AbstractSimpleDiscoveryParticipant
  implements IDiscoveryParticipant
{
    public static final String ID = "JavaVariableDiscoveryParticipant";
    /**
     * Looked up once when the class loads; both are used only in isResourceInteresting.
     */
    private static final IContentType JAVACLASS =
        Platform.getContentTypeManager().getContentType("org.eclipse.jdt.core.javaClass"); // NOT_TRANSLATABLE
    private static final IContentType JSPSOURCE =
        Platform.getContentTypeManager().getContentType("org.eclipse.jst.jsp.core.jspsource"); // NOT_TRANSLATABLE
    
    /**
     * Resets the app class loader of each affected project once, however many of its files changed.
     */
    public void startDiscovery (IDiscoveryContext context, IProgressMonitor monitor)
    {
        // Collect the projects whose changed files are of interest
        Set<IProject> projects = new HashSet<IProject>();
        for (IResource res : context.getChangedResources())
        {
            // The contains check runs first, so files in a project already collected skip the
            // content-description lookup.
            if ( !projects.contains(res.getProject())  && isResourceInteresting(res) ) {
                projects.add(res.getProject());
            }
        }
        if (projects.size() > 0)
        {
            for (IProject iproject : projects)
            {
                // Projects with no Project adapter, or no class-loader app service, are skipped.
                Project project = iproject.getAdapter(Project.class);
                if (project != null)
                {
                    IAppClassLoaderProvider appService = project.getAppService(IAppClassLoaderProvider.class);
                    if (appService != null) {
                        // The returned update event is ignored, so discovery continues while the
                        // class loader rebuilds.
                        appService.reset();
                    }
                }
            }
        }
    }

    /**
     * True only for files whose content type is, or derives from, Java class or JSP source;
     * folders, files with no description and lookup failures give false.
     */
    private boolean isResourceInteresting (IResource res)
    {
        if ( res instanceof IFile )
        {
            try
            {
                IContentDescription contentDesc = ((IFile)res).getContentDescription();
                if (contentDesc==null) {
                  return false;
                }
                IContentType contentType = contentDesc.getContentType();
                if (contentType != null && (contentType.isKindOf(JAVACLASS) || contentType.isKindOf(JSPSOURCE))) {
                  return true;
                }
            } 
            catch (CoreException e) 
            {
                // A CoreException from reading the content description counts as not interesting
                // rather than aborting discovery.
                return false;
            }
        }
        return false;
    }

}
