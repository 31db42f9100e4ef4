// Stand-in for the absent web-tools framework plug-in: a listener on files of the project environment.
package oracle.eclipse.tools.common.services.project;

/**
 * Told when a watched file is added, changed, moved or removed.
 */
public interface EnvFileListener
{
    void fileAdded(FileEvent event);

    void fileChanged(FileEvent event);

    void fileMoved(FileEvent event);

    void fileRemoved(FileEvent event);
}
