// Stand-in for the absent web-tools framework plug-in: identifies a technology and its version.
package oracle.eclipse.tools.common.services.project.technology;

/**
 * Identifies a technology and a version. Implementations have value equality.
 */
public interface ITechnologyExtensionIdentifier
{
    String getId();

    String getVersion();
}
