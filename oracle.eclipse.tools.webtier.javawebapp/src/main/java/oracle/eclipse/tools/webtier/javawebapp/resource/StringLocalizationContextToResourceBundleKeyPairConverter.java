package oracle.eclipse.tools.webtier.javawebapp.resource;

import oracle.eclipse.tools.application.common.services.resource.IResourceBundleExt;
import oracle.eclipse.tools.application.common.services.resource.ResourceBundleKeyPair;
import oracle.eclipse.tools.application.common.services.resource.ResourceBundleUtil;

import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Converts an Localization Key to a ResourceBundleKeyPair locale-dependent
 * string reference.
 *
 */
public class StringLocalizationContextToResourceBundleKeyPairConverter extends
        Converter
{

    private final EObject _eObject;
    private final EStructuralFeature _eFeature;

    /**
     * Constructs a Converter from Localization Key to ResourceBundleKeyPair.
     *
     * @param eObject
     *            the EObject which owns the Localization Key
     * @param eFeature
     *            EStructuralFeature for the Localization Key
     */
    public StringLocalizationContextToResourceBundleKeyPairConverter(
            EObject eObject, EStructuralFeature eFeature )
    {
        super( String.class, ResourceBundleKeyPair.class );
        _eObject = eObject;
        _eFeature = eFeature;
    }

    /**
     * Gets an ResourceBundleKeyPair from an Localization Key.
     *
     * @param fromObject
     *            must be of type String, but may be null
     * @return ResourceBundleKeyPair for the Localization Key or null if
     *         fromObject is neither null nor a String
     */
    @Override
    public Object convert( Object fromObject )
    {
        // Null is accepted and treated as an empty key, so it still produces a pair. Only a
        // non-null, non-String input returns null.
        if (fromObject == null || fromObject instanceof String)
        {
            // Trimming means " greeting " and "greeting" resolve to the same key.
            String key = (fromObject == null) ? "" : ((String)fromObject).trim();
            // The bundle is looked up on every conversion from the owning object and feature, so
            // it follows the current localization context rather than a cached one.
            IResourceBundleExt bundleExt =
                    ResourceBundleUtil.INSTANCE.getBundleExtFromLocalizationContext( _eObject,
                                                                                     _eFeature );
            return new ResourceBundleKeyPair( bundleExt, key );
        }
        return null;
    }
}
