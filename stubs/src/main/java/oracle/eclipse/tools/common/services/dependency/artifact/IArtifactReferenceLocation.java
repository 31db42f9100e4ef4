// Stand-in for the absent web-tools framework plug-in: where a reference occurs.
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;

/**
 * Marks a place where a reference occurs.
 */
public interface IArtifactReferenceLocation extends Serializable
{
}
