// Stand-in for the absent web-tools framework plug-in: per-project serialization files and helpers.
package oracle.eclipse.tools.common.services.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

/**
 * Serialization files kept per project under the plug-in state location, and helpers that write
 * workspace resources as their full paths and set final fields when reading.
 */
public final class SerializationUtil
{
    /**
     * Markers written into serialization streams.
     */
    public enum MARKER
    {
        END
    }

    private final ObjectOutputStream out;

    private final ObjectInputStream in;

    private SerializationUtil(final ObjectOutputStream out, final ObjectInputStream in)
    {
        this.out = out;
        this.in = in;
    }

    public static SerializationUtil forOutput(final ObjectOutputStream out)
    {
        return new SerializationUtil(out, null);
    }

    public static SerializationUtil forInput(final ObjectInputStream in)
    {
        return new SerializationUtil(null, in);
    }

    /**
     * @return a stream on the project's file, or null when there is no such file
     */
    public static ObjectInputStream getInputStream(final IProject project, final String fileName)
            throws IOException, CoreException
    {
        final File file = getSerializedFile(project, fileName, false);
        if (!file.isFile())
        {
            return null;
        }
        return new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
    }

    public static ObjectOutputStream getOutputStream(final IProject project, final String fileName)
            throws IOException, CoreException
    {
        final File file = getSerializedFile(project, fileName, true);
        return new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    }

    /**
     * @param create whether to create the project's folder
     * @return the file of that name in the project's folder under the plug-in state location
     */
    public static File getSerializedFile(final IProject project, final String fileName, final boolean create)
    {
        final File folder = Platform.getStateLocation(FrameworkUtil.getBundle(SerializationUtil.class))
                .append(project.getName()).toFile();
        if (create && !folder.isDirectory())
        {
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    /**
     * Writes the resource's full workspace path, or null.
     */
    public void writeResource(final IResource resource) throws IOException
    {
        out.writeObject(resource == null ? null : resource.getFullPath().toString());
    }

    /**
     * Reads a path written by writeResource and resolves it as a workspace file.
     */
    public IFile readFile() throws IOException, ClassNotFoundException
    {
        final Object path = in.readObject();
        if (path == null)
        {
            return null;
        }
        if (!(path instanceof String))
        {
            throw new InvalidObjectException("Expected a resource path: " + path); //$NON-NLS-1$
        }
        return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path((String) path));
    }

    /**
     * Reads an object and sets it into the (possibly final) field of the target.
     */
    public void readFinalFieldFromStream(final Object target, final String fieldName, final Class<?> type)
            throws IOException, ClassNotFoundException, IllegalAccessException
    {
        final Object value = in.readObject();
        if (value != null && !type.isInstance(value))
        {
            throw new InvalidObjectException("Field " + fieldName + " expects " + type.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        setField(target, fieldName, value);
    }

    /**
     * Reads a file written by writeResource and sets it into the (possibly final) field of the target.
     */
    public void readFinalFileFromStream(final Object target, final String fieldName)
            throws IOException, ClassNotFoundException, IllegalAccessException
    {
        setField(target, fieldName, readFile());
    }

    private static void setField(final Object target, final String fieldName, final Object value)
            throws IOException, IllegalAccessException
    {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                final Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return;
            }
            catch (final NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        throw new InvalidObjectException("No field " + fieldName + " in " + target.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
