// Stand-in for the absent web-tools framework plug-in: marks a provider of application data types.
package oracle.eclipse.tools.application.common.services.appservices;

/**
 * Marks a provider of application data types.
 */
public interface IDatatypeProvider
{
}
