// Stand-in for the absent web-tools framework plug-in: a text range given by start and length.
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;

/**
 * A text range: a start offset and a length.
 */
public final class Range implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int start;

    private final int length;

    public Range(final int start, final int length)
    {
        this.start = start;
        this.length = length;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (!(other instanceof Range))
        {
            return false;
        }
        final Range range = (Range) other;
        return start == range.start && length == range.length;
    }

    @Override
    public int hashCode()
    {
        return 31 * start + length;
    }

    @Override
    public String toString()
    {
        return "[" + start + "," + length + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
