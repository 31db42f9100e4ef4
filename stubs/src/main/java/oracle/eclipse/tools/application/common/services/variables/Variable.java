// Stand-in for the absent web-tools framework plug-in: a variable declared in a file.
package oracle.eclipse.tools.application.common.services.variables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import oracle.eclipse.tools.common.services.util.SerializationUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;

/**
 * A variable, its data type, when it resolves, and the marker of its declaration. It serializes
 * its marker as the file's path and the marker id.
 */
public class Variable implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final DataType type;
    private final ResolutionTime resolutionType;
    private transient IMarker marker;

    /**
     * @param marker the marker, on a file, whose {@code CHAR_START}/{@code CHAR_END} give the
     *            declaration in that file, or null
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

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        SerializationUtil.forOutput(out).writeResource(marker == null ? null : marker.getResource());
        out.writeLong(marker == null ? 0 : marker.getId());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        final IFile file = SerializationUtil.forInput(in).readFile();
        final long id = in.readLong();
        marker = file == null ? null : file.getMarker(id);
    }
}
