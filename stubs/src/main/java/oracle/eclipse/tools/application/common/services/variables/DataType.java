// Stand-in for the absent web-tools framework plug-in: an application data type.
package oracle.eclipse.tools.application.common.services.variables;

import java.io.Serializable;
import java.util.Objects;

/**
 * An application data type, known by its name; an unresolved one names a type that was not found.
 */
public class DataType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;

    private final boolean unresolved;

    public DataType(String name)
    {
        this(name, false);
    }

    public DataType(String name, boolean unresolved)
    {
        this.name = name;
        this.unresolved = unresolved;
    }

    public String getName()
    {
        return name;
    }

    public boolean isUnresolved()
    {
        return unresolved;
    }

    @Override
    public boolean equals(Object other)
    {
        return other != null && other.getClass() == getClass() && Objects.equals(name, ((DataType) other).name)
                && unresolved == ((DataType) other).unresolved;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, unresolved);
    }
}
