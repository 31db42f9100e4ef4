// Stand-in for the absent web-tools framework plug-in: a node of the dependency graph.
package oracle.eclipse.tools.common.services.dependency.artifact;

import java.io.Serializable;
import java.util.Set;

import oracle.eclipse.tools.common.services.transaction.ITransactionContext;

import org.eclipse.core.resources.IProject;

/**
 * A node of the dependency graph: a resource, a URL or a missing placeholder.
 */
public interface IArtifact extends Serializable
{
    void addReference(IArtifactReference reference);

    ResourceLocation getLocation();

    IProject getProject();

    Set<IArtifactReference> getReferences();

    boolean isMissing();

    void removeReferences(String collectorID, ITransactionContext txContext);
}
