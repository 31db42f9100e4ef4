// Stand-in for the absent web-tools framework plug-in: an event about a watched file.
package oracle.eclipse.tools.common.services.project;

import org.eclipse.core.resources.IFile;

/**
 * An event about a watched file, given to EnvFileListeners.
 */
public class FileEvent
{
    private final IFile file;

    /**
     * @param file the file added, changed or removed, or the new file of a move
     */
    public FileEvent(final IFile file)
    {
        this.file = file;
    }

    public IFile getFile()
    {
        return file;
    }
}
