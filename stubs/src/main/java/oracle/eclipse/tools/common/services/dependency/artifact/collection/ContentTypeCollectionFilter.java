// Stand-in for the absent web-tools framework plug-in: a collection filter by content type.
package oracle.eclipse.tools.common.services.dependency.artifact.collection;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

/**
 * Matches a file whose content type is one of the given ids, or a kind of one of them.
 */
public class ContentTypeCollectionFilter
{
    private final Set<String> contentTypeIds;

    protected ContentTypeCollectionFilter(final Set<String> contentTypeIds)
    {
        this.contentTypeIds = Collections.unmodifiableSet(new LinkedHashSet<String>(contentTypeIds));
    }

    public boolean match(final IResourceCollectionContext context)
    {
        final IResource resource = context == null ? null : context.getResource();
        if (!(resource instanceof IFile) || !resource.isAccessible())
        {
            return false;
        }
        final IContentDescription description;
        try
        {
            description = ((IFile) resource).getContentDescription();
        }
        catch (final CoreException e)
        {
            return false;
        }
        for (IContentType type = description == null ? null : description.getContentType();
                type != null; type = type.getBaseType())
        {
            if (contentTypeIds.contains(type.getId()))
            {
                return true;
            }
        }
        return false;
    }
}
