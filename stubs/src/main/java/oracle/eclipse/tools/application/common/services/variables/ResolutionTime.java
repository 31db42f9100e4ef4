// Stand-in for the absent web-tools framework plug-in: when a variable is resolved.
package oracle.eclipse.tools.application.common.services.variables;

/**
 * When a variable is resolved.
 */
public enum ResolutionTime
{
    DESIGNTIME, RUNTIME
}
