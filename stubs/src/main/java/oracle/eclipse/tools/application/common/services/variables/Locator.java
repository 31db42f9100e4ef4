// Stand-in for the absent web-tools framework plug-in: marks a locator of a variable's text range.
package oracle.eclipse.tools.application.common.services.variables;

/**
 * Marks a locator of a variable's text range; sub-interfaces define the marker attribute keys.
 */
public interface Locator
{
}
