// Stand-in for the absent web-tools framework plug-in: a reference from an artifact to a target.
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.util.Set;

/**
 * A reference from an owning artifact to a target, with the places where it occurs.
 */
public interface IArtifactReference
{
    String getName();

    String getType();

    boolean isMissing();

    boolean canMerge(IArtifactReference reference);

    void addLocations(Set<IArtifactReferenceLocation> locations);
}
