// Stand-in for the absent web-tools framework plug-in: the data type of a variable naming a Java resource bundle.
package oracle.eclipse.tools.application.common.services.variables;

import java.util.Locale;
import java.util.Objects;

import oracle.eclipse.tools.application.common.services.appservices.IAppLocalizer;
import oracle.eclipse.tools.application.common.services.appservices.IBundleResource;
import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jst.jsf.context.IModelContext;

/**
 * The data type of a variable that names a Java resource bundle of a project. It keeps the
 * project by name, so it can be serialized.
 */
public class JavaResourceBundleDataType extends DataType
{
    private static final long serialVersionUID = 1L;

    private final String projectName;
    private final String baseName;

    /**
     * @param project the project whose class path holds the bundle
     * @param baseName the bundle's base name, e.g. {@code com.acme.messages}
     */
    public JavaResourceBundleDataType(IProject project, String baseName)
    {
        super(baseName);
        this.projectName = project.getName();
        this.baseName = baseName;
    }

    /**
     * @return the framework project, or null if the project is gone or not adaptable
     */
    public Project getProject()
    {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        return project.getAdapter(Project.class);
    }

    public String getBaseName()
    {
        return baseName;
    }

    /**
     * @param context the place (e.g. a file position) where the bundle is used
     * @return the bundle, for the default locale, that the project's localizer resolves, or null
     */
    public IBundleResource getBundleResource(IModelContext context)
    {
        final Project project = getProject();
        final IAppLocalizer localizer = project == null ? null : project.getAppService(IAppLocalizer.class);
        return localizer == null ? null : localizer.resolveBundle(baseName, Locale.getDefault());
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof JavaResourceBundleDataType))
        {
            return false;
        }
        final JavaResourceBundleDataType that = (JavaResourceBundleDataType) other;
        return projectName.equals(that.projectName) && Objects.equals(baseName, that.baseName);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(projectName, baseName);
    }

    @Override
    public String toString()
    {
        return "JavaResourceBundleDataType[" + projectName + ":" + baseName + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
