// Stand-in for the absent web-tools framework plug-in: an application data type.
package oracle.eclipse.tools.application.common.services.variables;

import java.io.Serializable;
import java.util.Objects;

/**
 * An application data type, known by its name.
 */
public class DataType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;

    public DataType(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object other)
    {
        return other != null && other.getClass() == getClass() && Objects.equals(name, ((DataType) other).name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(name);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + name + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
