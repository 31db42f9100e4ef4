// Stand-in for the absent web-tools framework plug-in: a range in a workspace resource.
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A workspace resource and a range in it. A null range means the whole resource. The resource is
 * serialized as its workspace path.
 */
public final class ResourceLocation implements Serializable
{
    private static final long serialVersionUID = 1L;

    private transient IResource resource;

    private final Range range;

    public ResourceLocation(final IResource resource, final Range range)
    {
        this.resource = resource;
        this.range = range;
    }

    public IResource getResource()
    {
        return resource;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (!(other instanceof ResourceLocation))
        {
            return false;
        }
        final ResourceLocation loc = (ResourceLocation) other;
        return Objects.equals(resource, loc.resource) && Objects.equals(range, loc.range);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(resource, range);
    }

    @Override
    public String toString()
    {
        final String path = resource == null ? "null" : resource.getFullPath().toString(); //$NON-NLS-1$
        return path + (range == null ? "" : range.toString()); //$NON-NLS-1$
    }

    private void writeObject(final ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        out.writeObject(resource == null ? null : resource.getFullPath().toString());
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        final String path = (String) in.readObject();
        resource = path == null ? null : resolve(new Path(path));
    }

    private static IResource resolve(final IPath path)
    {
        final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        final IResource member = root.findMember(path);
        if (member != null)
        {
            return member;
        }
        if (path.segmentCount() == 0)
        {
            return root;
        }
        return path.segmentCount() == 1 ? root.getProject(path.segment(0)) : root.getFile(path);
    }
}
