// Stand-in for the absent web-tools framework plug-in: introspects the application data types.
package oracle.eclipse.tools.application.common.services.techextservices;

import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.application.common.services.variables.DataType;

/**
 * Gives the application data type of a type name.
 */
public interface IDataTypeIntrospector
{
    /**
     * @param typeName a simple or qualified type name
     * @param importedTypeNames the imports in whose context the name is resolved
     * @param annotationInfos annotation information about the type, may be empty
     * @return the data type
     */
    @SuppressWarnings("rawtypes")
    DataType introspect(String typeName, Set<String> importedTypeNames, Map annotationInfos);
}
