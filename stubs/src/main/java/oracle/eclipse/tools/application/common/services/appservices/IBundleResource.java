// Stand-in for the absent web-tools framework plug-in: a resolved resource bundle.
package oracle.eclipse.tools.application.common.services.appservices;

import java.net.URL;

import org.eclipse.core.resources.IResource;

/**
 * A resolved resource bundle.
 */
public interface IBundleResource
{
    /**
     * @return the workspace resource of the bundle, or null if it is not in the workspace
     */
    IResource getUnderlyingResource();

    /**
     * @return the URL of the best locale match (e.g. inside a jar), or null
     */
    URL getBestMatchURL();
}
