package oracle.eclipse.tools.webtier.javawebapp.resource;

import oracle.eclipse.tools.application.common.services.resource.ResourceBundleKeyPair;

import org.eclipse.core.databinding.conversion.Converter;

/**
 * Converts a ResourceBundleKeyPair locale-dependent string reference to
 * a Localization Key
 *
 */
public class ResourceBundleKeyPairToStringLocalizationContextConverter extends Converter
{
    /**
     * Constructs a Converter for ResourceBundleKeyPair to a Localization Key.
     */
    public ResourceBundleKeyPairToStringLocalizationContextConverter()
    {
        // Declares the from and to types for data binding; convert must honour them.
        super( ResourceBundleKeyPair.class, String.class );
    }

    /**
     * Gets a Localization Key from an ResourceBundleKeyPair.
     *
     * @param fromObject
     *            must be of type ResourceBundleKeyPair, but may be null
     *
     * @return Localization Key or null if fromObject is null or not
     *         ResourceBundleKeyPair
     */
    @Override
    public Object convert( Object fromObject )
    {
        // A null or non-pair input yields null. The key is returned as stored, without trimming.
        if (fromObject instanceof ResourceBundleKeyPair)
        {
            return ((ResourceBundleKeyPair)fromObject).getKey();
        }
        return null;
    }
}
