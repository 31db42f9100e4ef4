// Stand-in for the absent web-tools framework plug-in: a variable declared in a file.
package oracle.eclipse.tools.application.common.services.variables;

import org.eclipse.core.resources.IMarker;

/**
 * A variable, its data type, when it resolves, and the marker of its declaration.
 */
public class Variable
{
    private final String name;
    private final DataType type;
    private final ResolutionTime resolutionType;
    private final IMarker marker;

    /**
     * @param marker the marker whose {@code CHAR_START}/{@code CHAR_END} give the declaration in
     *            its file, or null
     */
    public Variable(String name, DataType type, ResolutionTime resolutionType, IMarker marker)
    {
        this.name = name;
        this.type = type;
        this.resolutionType = resolutionType;
        this.marker = marker;
    }

    public String getName()
    {
        return name;
    }

    public DataType getType()
    {
        return type;
    }

    public ResolutionTime getResolutionType()
    {
        return resolutionType;
    }

    public IMarker getMarker()
    {
        return marker;
    }
}
