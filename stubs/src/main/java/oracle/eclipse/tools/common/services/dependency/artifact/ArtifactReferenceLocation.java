// Stand-in for the absent web-tools framework plug-in: where a reference occurs, tagged with its collector.
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.util.Objects;

/**
 * A place where a reference occurs (resource and range), tagged with the id of the collector
 * that found it.
 */
public class ArtifactReferenceLocation implements IArtifactReferenceLocation
{
    private static final long serialVersionUID = 1L;

    private final ResourceLocation location;

    /** A flag given by the caller; the callers do not show its meaning. */
    private final boolean flag;

    private final String collectorId;

    public ArtifactReferenceLocation(final ResourceLocation location, final boolean flag,
            final String collectorId)
    {
        this.location = location;
        this.flag = flag;
        this.collectorId = collectorId;
    }

    /**
     * Copies another location.
     *
     * @throws IllegalArgumentException if it is not an ArtifactReferenceLocation
     */
    public ArtifactReferenceLocation(final IArtifactReferenceLocation other)
    {
        if (!(other instanceof ArtifactReferenceLocation))
        {
            throw new IllegalArgumentException("Cannot copy location: " + other); //$NON-NLS-1$
        }
        final ArtifactReferenceLocation loc = (ArtifactReferenceLocation) other;
        this.location = loc.location;
        this.flag = loc.flag;
        this.collectorId = loc.collectorId;
    }

    public String getCollectorId()
    {
        return collectorId;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (!(other instanceof ArtifactReferenceLocation))
        {
            return false;
        }
        final ArtifactReferenceLocation loc = (ArtifactReferenceLocation) other;
        return flag == loc.flag && Objects.equals(location, loc.location)
                && Objects.equals(collectorId, loc.collectorId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(location, Boolean.valueOf(flag), collectorId);
    }

    @Override
    public String toString()
    {
        return collectorId + ":" + location + ":" + flag; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
