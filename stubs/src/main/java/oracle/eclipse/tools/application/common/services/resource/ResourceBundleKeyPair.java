// Stand-in for the absent web-tools framework plug-in: a reference to a localized string.
package oracle.eclipse.tools.application.common.services.resource;

import java.util.Objects;

/**
 * A reference to a localized string: a bundle and a key in it.
 */
public class ResourceBundleKeyPair
{
    private final IResourceBundleExt bundle;
    private final String key;

    /**
     * @param bundle the bundle, may be null if none applies
     * @param key the key
     */
    public ResourceBundleKeyPair(IResourceBundleExt bundle, String key)
    {
        this.bundle = bundle;
        this.key = key;
    }

    public IResourceBundleExt getBundle()
    {
        return bundle;
    }

    public String getKey()
    {
        return key;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof ResourceBundleKeyPair))
        {
            return false;
        }
        final ResourceBundleKeyPair that = (ResourceBundleKeyPair) other;
        return Objects.equals(bundle, that.bundle) && Objects.equals(key, that.key);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(bundle, key);
    }
}
