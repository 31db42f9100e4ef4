/*
 * An artifact reference location that copies an existing location and adds a resource bundle key.
 * The key is never null, since a null argument is stored as an empty string; equals can therefore
 * call bundleKey.equals without a null check. Equality and hashing combine the parent's result
 * with the key. The hash is computed on first use and cached.
 */
package oracle.eclipse.tools.webtier.javawebapp.dependency.artifact.collection;

import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactReferenceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReferenceLocation;
import oracle.eclipse.tools.common.services.util.HashCodeUtil;

/**
 * JavaResourceBundleReferenceLocation
 * 
 * 
 */
public final class JavaResourceBundleReferenceLocation
    extends ArtifactReferenceLocation
{

    private static final long serialVersionUID = 1L;

    /**
     * The bundle key
     */
    private final String bundleKey;
    
    /**
     * The hashcode
     */
    private transient volatile int hashCode = 0;

    public JavaResourceBundleReferenceLocation(final IArtifactReferenceLocation location, final String bundleKey)
    {
        super(location);
        // Normalizing null to "" makes a null key and an empty key equal.
        this.bundleKey = bundleKey != null ? bundleKey : ""; //$NON-NLS-1$
    }

    public String getBundleKey()
    {
        return this.bundleKey;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public boolean equals(final Object other)
    {
        if (other instanceof JavaResourceBundleReferenceLocation)
        {
            if (super.equals(other) && 
                ((JavaResourceBundleReferenceLocation)other).bundleKey.equals( bundleKey))
            {
                return true;
            }
            return false;
        }
        else
        {
            return false;
        }        
    }

    @Override
    public int hashCode()
    {
        // Zero means "not yet computed". A hash that really is zero is recomputed on every call,
        // which costs time but gives the same value. The field is transient, so it starts at 0
        // again after deserialization.
        if (this.hashCode == 0)
        {
            final HashCodeUtil hcu = HashCodeUtil.newInstance();
            
            hcu.hash(super.hashCode());
            hcu.hash(this.getBundleKey());
            
            this.hashCode = hcu.getHashCode();
        }
        
        return this.hashCode;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public String toString()
    {
        // For key "title" this yields "[title:" followed by the parent's string and "]".
        return new StringBuilder("[").append(this.bundleKey).append(":").append(super.toString()).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
