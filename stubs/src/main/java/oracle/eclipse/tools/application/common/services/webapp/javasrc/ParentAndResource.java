// Stand-in for the absent web-tools framework plug-in: a bundle base name with where it was found.
package oracle.eclipse.tools.application.common.services.webapp.javasrc;

import java.util.Objects;

import org.eclipse.core.runtime.IPath;

/**
 * A resource bundle base name together with the parent it was found in: a source folder (its
 * workspace path) or a jar (its file system path).
 */
public class ParentAndResource
{
    private final IPath parent;
    private final String resource;

    /**
     * @param parent the path of the source folder or jar
     * @param resource the bundle's base name, e.g. {@code com.acme.messages}
     */
    public ParentAndResource(IPath parent, String resource)
    {
        this.parent = parent;
        this.resource = resource;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof ParentAndResource))
        {
            return false;
        }
        final ParentAndResource that = (ParentAndResource) other;
        return Objects.equals(parent, that.parent) && Objects.equals(resource, that.resource);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(parent, resource);
    }
}
