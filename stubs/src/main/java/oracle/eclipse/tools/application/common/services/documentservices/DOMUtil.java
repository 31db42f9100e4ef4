// Stand-in for the absent web-tools framework plug-in: DOM helper for document services.
package oracle.eclipse.tools.application.common.services.documentservices;

/**
 * DOM helper for document services.
 */
public class DOMUtil
{
    public DOMUtil()
    {
    }
}
