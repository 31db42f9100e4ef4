// Stand-in for the absent web-tools framework plug-in: an event about a watched file.
package oracle.eclipse.tools.common.services.project;

/**
 * An event about a watched file, given to EnvFileListeners.
 */
public class FileEvent
{
}
