// Stand-in for the absent web-tools framework plug-in: the context of one collection run.
package oracle.eclipse.tools.application.common.services.collection;

import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;

import org.eclipse.core.resources.IResource;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

/**
 * The per-run collection context over the dependency model.
 */
public interface IStructuredDocumentCollectionContext
{
    /**
     * @return the artifact of the resource, created if needed
     */
    ResourceArtifact ensureResourceArtifact(IResource resource);

    /**
     * Drops the references that the given collector recorded for the artifact earlier.
     */
    void resetCollection(IArtifact artifact, String collectorId);

    /**
     * Records a reference, owned by the artifact, to the resource whose web-app-relative path is
     * the text of the element.
     */
    IArtifactReference createResourceReferenceFromElement(IArtifact owner, IDOMElement element, boolean b,
            String collectorId);

    /**
     * Records a reference owned by the artifact.
     */
    void addReferencedArtifact(IArtifact owner, IArtifactReference reference, boolean b, byte kind);
}
