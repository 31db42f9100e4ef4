// Stand-in for the absent web-tools framework plug-in: one use of a variable in a file.
package oracle.eclipse.tools.application.common.services.variables;

import java.io.Serializable;

import oracle.eclipse.tools.common.services.dependency.artifact.Range;

/**
 * One use of a variable in a file, e.g. {@code #{bundle.key}}: its range and the field used.
 */
public class ValueReference implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Variable variable;
    private final Range location;
    private final String fieldName;

    public ValueReference(Variable variable, Range location, String fieldName)
    {
        this.variable = variable;
        this.location = location;
        this.fieldName = fieldName;
    }

    public Variable getVariable()
    {
        return variable;
    }

    public Range getLocation()
    {
        return location;
    }

    /**
     * @return the field used, e.g. the bundle key, or null
     */
    public String getFieldName()
    {
        return fieldName;
    }
}
