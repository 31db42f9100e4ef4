// Stand-in for the absent web-tools framework plug-in: resource bundle helper.
package oracle.eclipse.tools.application.common.services.resource;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Resource bundle helper.
 */
public enum ResourceBundleUtil
{
    INSTANCE;

    /**
     * @return the bundle that applies to the localization context of the object's feature, or null
     */
    public IResourceBundleExt getBundleExtFromLocalizationContext(EObject eObject, EStructuralFeature feature)
    {
        throw new UnsupportedOperationException("getBundleExtFromLocalizationContext is not implemented yet");
    }
}
