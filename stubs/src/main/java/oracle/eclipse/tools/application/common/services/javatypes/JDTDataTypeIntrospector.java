// Stand-in for the absent web-tools framework plug-in: introspects data types through the JDT model.
package oracle.eclipse.tools.application.common.services.javatypes;

import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.application.common.services.techextservices.IDataTypeIntrospector;
import oracle.eclipse.tools.application.common.services.variables.DataType;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Resolves type names through the JDT model of a project.
 */
public class JDTDataTypeIntrospector implements IDataTypeIntrospector
{
    private final IProject project;

    public JDTDataTypeIntrospector(IProject project)
    {
        this.project = project;
    }

    /**
     * Resolves the name as a qualified name, then through the single-type imports, then through
     * the on-demand imports ({@code a.b.*}).
     *
     * @return the data type named by the resolved qualified name, or null if the name does not
     *         resolve to a type on the project's class path
     */
    @Override
    @SuppressWarnings("rawtypes")
    public DataType introspect(String typeName, Set<String> importedTypeNames, Map annotationInfos)
    {
        if (typeName == null || project == null || !project.isAccessible())
        {
            return null;
        }
        final IJavaProject javaProject = JavaCore.create(project);
        if (javaProject == null || !javaProject.exists())
        {
            return null;
        }
        try
        {
            IType type = javaProject.findType(typeName);
            if (type == null && importedTypeNames != null)
            {
                for (final String imported : importedTypeNames)
                {
                    if (imported.endsWith(".*")) //$NON-NLS-1$
                    {
                        continue;
                    }
                    if (imported.equals(typeName) || imported.endsWith("." + typeName)) //$NON-NLS-1$
                    {
                        type = javaProject.findType(imported);
                        if (type != null)
                        {
                            break;
                        }
                    }
                }
                if (type == null)
                {
                    for (final String imported : importedTypeNames)
                    {
                        if (imported.endsWith(".*")) //$NON-NLS-1$
                        {
                            final String pkg = imported.substring(0, imported.length() - 2);
                            type = javaProject.findType(pkg + "." + typeName); //$NON-NLS-1$
                            if (type != null)
                            {
                                break;
                            }
                        }
                    }
                }
            }
            return type == null ? null : new DataType(type.getFullyQualifiedName('.'));
        }
        catch (final JavaModelException e)
        {
            return null;
        }
    }

    /**
     * Releases this introspector; it holds no listeners or caches.
     */
    public void dispose()
    {
    }
}
