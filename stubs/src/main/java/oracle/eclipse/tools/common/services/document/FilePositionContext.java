// Stand-in for the absent web-tools framework plug-in: a model context given by a file.
package oracle.eclipse.tools.common.services.document;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jst.jsf.context.IModelContext;

/**
 * A model context given by a workspace file. It adapts to the file.
 */
public class FilePositionContext implements IModelContext
{
    private final IFile file;

    public FilePositionContext(final IFile file)
    {
        this.file = file;
    }

    @Override
    public <T> T getAdapter(final Class<T> adapter)
    {
        if (adapter == IFile.class || adapter == IResource.class)
        {
            return adapter.cast(file);
        }
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }
}
