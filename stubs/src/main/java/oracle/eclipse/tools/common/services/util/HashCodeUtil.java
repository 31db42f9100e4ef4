// Stand-in for the absent web-tools framework plug-in: builds hash codes from several values.
package oracle.eclipse.tools.common.services.util;

/**
 * Accumulates values into one hash code.
 */
public final class HashCodeUtil
{
    private static final int PRIME = 37;

    private int hashCode = 17;

    private HashCodeUtil()
    {
    }

    public static HashCodeUtil newInstance()
    {
        return new HashCodeUtil();
    }

    public HashCodeUtil hash(final int value)
    {
        hashCode = PRIME * hashCode + value;
        return this;
    }

    /**
     * Adds the hash code of the object; null counts as 0.
     */
    public HashCodeUtil hash(final Object value)
    {
        return hash(value == null ? 0 : value.hashCode());
    }

    public int getHashCode()
    {
        return hashCode;
    }
}
