// Stand-in for the absent web-tools framework plug-in: finds the target artifact of a reference.
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;

/**
 * Finds the target of a reference lazily.
 */
public interface IArtifactLocator extends Serializable
{
    /**
     * @return the target artifact, or null when it cannot be found
     */
    IArtifact locateArtifact();
}
