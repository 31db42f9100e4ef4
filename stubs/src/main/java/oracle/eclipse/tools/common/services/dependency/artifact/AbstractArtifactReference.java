// Stand-in for the absent web-tools framework plug-in: base class of artifact references.
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Holds the locator, the owner and the locations of a reference.
 */
public abstract class AbstractArtifactReference implements IArtifactReference, Serializable
{
    private static final long serialVersionUID = 1L;

    private final IArtifactLocator locator;

    private final IArtifact owner;

    private final Set<IArtifactReferenceLocation> locations = new LinkedHashSet<IArtifactReferenceLocation>();

    protected AbstractArtifactReference(final IArtifactLocator locator, final IArtifact owner)
    {
        this.locator = locator;
        this.owner = owner;
    }

    public IArtifactLocator getLocator()
    {
        return locator;
    }

    @Override
    public void addLocations(final Set<IArtifactReferenceLocation> newLocations)
    {
        synchronized (locations)
        {
            locations.addAll(newLocations);
        }
    }

    /**
     * @return a copy of the places where the reference occurs
     */
    public Set<IArtifactReferenceLocation> getLocations()
    {
        synchronized (locations)
        {
            return new LinkedHashSet<IArtifactReferenceLocation>(locations);
        }
    }

    /**
     * Drops from each reference the locations the collector recorded, and the references left
     * with no location by that.
     */
    public static void removeCollected(final Collection<IArtifactReference> references, final String collectorId)
    {
        references.removeIf(r -> r instanceof AbstractArtifactReference
                && ((AbstractArtifactReference) r).removeLocations(collectorId));
    }

    private boolean removeLocations(final String collectorId)
    {
        synchronized (locations)
        {
            return locations.removeIf(l -> l instanceof ArtifactReferenceLocation
                    && Objects.equals(((ArtifactReferenceLocation) l).getCollectorId(), collectorId))
                    && locations.isEmpty();
        }
    }

    public void addLocation(final IArtifactReferenceLocation location)
    {
        addLocations(Collections.singleton(location));
    }

    /**
     * Equal references of the same class can be merged.
     */
    @Override
    public boolean canMerge(final IArtifactReference reference)
    {
        return reference != null && reference.getClass() == getClass() && equals(reference);
    }

    @Override
    public boolean equals(final Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (!(other instanceof AbstractArtifactReference))
        {
            return false;
        }
        final AbstractArtifactReference ref = (AbstractArtifactReference) other;
        return Objects.equals(locator, ref.locator) && Objects.equals(owner, ref.owner);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(locator, owner);
    }
}
