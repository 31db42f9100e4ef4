// Stand-in for the absent web-tools framework plug-in: a resource bundle as seen by a localization context.
package oracle.eclipse.tools.application.common.services.resource;

/**
 * A resource bundle as seen by a localization context.
 */
public interface IResourceBundleExt
{
    String getBaseName();
}
