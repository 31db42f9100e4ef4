// Stand-in for the absent web-tools framework plug-in: introspects data types through the JDT model.
package oracle.eclipse.tools.application.common.services.javatypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
 * Resolves type names through the JDT model of a project, as Java resolves names in a compilation
 * unit: a qualified name as it is, a simple name through the single-type imports, then the on-demand
 * imports and {@code java.lang}, then the default package.
 */
public class JDTDataTypeIntrospector implements IDataTypeIntrospector
{
    private final IProject project;

    public JDTDataTypeIntrospector(IProject project)
    {
        this.project = project;
    }

    /**
     * @return the data type named by the resolved qualified name, or one marked unresolved named
     *         by the given name
     */
    @Override
    @SuppressWarnings("rawtypes")
    public DataType introspect(String typeName, Set<String> importedTypeNames, Map annotationInfos)
    {
        final IJavaProject javaProject = project.isAccessible() ? JavaCore.create(project) : null;
        if (typeName != null && javaProject != null && javaProject.exists())
        {
            final Set<String> imports = importedTypeNames == null ? Collections.<String> emptySet() : importedTypeNames;
            final List<String> candidates = new ArrayList<String>();
            if (typeName.indexOf('.') < 0)
            {
                for (final String imported : imports)
                {
                    if (imported.endsWith("." + typeName)) //$NON-NLS-1$
                    {
                        candidates.add(imported);
                    }
                }
                for (final String imported : imports)
                {
                    if (imported.endsWith(".*")) //$NON-NLS-1$
                    {
                        candidates.add(imported.substring(0, imported.length() - 1) + typeName);
                    }
                }
                candidates.add("java.lang." + typeName); //$NON-NLS-1$
            }
            candidates.add(typeName);
            try
            {
                for (final String candidate : candidates)
                {
                    final IType type = javaProject.findType(candidate);
                    if (type != null)
                    {
                        return new DataType(type.getFullyQualifiedName('.'));
                    }
                }
            }
            catch (final JavaModelException e)
            {
                // unresolved
            }
        }
        return new DataType(typeName, true);
    }

    /**
     * Releases this introspector; it holds no listeners or caches.
     */
    public void dispose()
    {
    }
}
