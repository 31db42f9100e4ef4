/*
 * Records which Java resource bundles a file uses in the dependency model. The hierarchy visits
 * the DOM, but the DOM visit methods here all return false. When a file resource begins,
 * beginResource makes sure the file has an artifact. It then makes two passes over data from the
 * shared VariablesController. The first pass covers references to variables whose type is a
 * resource bundle type. The second covers bundle variables declared in this same file, located
 * through their markers. Each hit becomes a new JavaResourceBundleReference, added through the
 * structuredContext field inherited from the superclass. The monitor is checked before each pass
 * and before each item.
 */
package oracle.eclipse.tools.webtier.javawebapp.dependency.artifact.collection;

import java.util.Set;

import oracle.eclipse.tools.application.common.services.collection.AbstractArtifactCollector;
import oracle.eclipse.tools.application.common.services.collection.IStructuredDocumentResourceCollectionContext;
import oracle.eclipse.tools.application.common.services.variables.JavaResourceBundleDataType;
import oracle.eclipse.tools.application.common.services.variables.ValueReference;
import oracle.eclipse.tools.application.common.services.variables.Variable;
import oracle.eclipse.tools.application.common.services.variables.VariableReferenceIterator;
import oracle.eclipse.tools.application.common.services.variables.VariablesController;
import oracle.eclipse.tools.application.common.services.variables.VariablesIterator;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactReferenceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.Range;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * Collector for ResourceBundles referenced in a file.
 */
public class BundleReferenceCollector extends AbstractArtifactCollector {

    /**
     * Create a new bundle reference collector
     * @param id the bundle collector id
     * @param contentTypes
     */
    @SuppressWarnings("synthetic-access")
    protected BundleReferenceCollector(String id,
            Set<String> contentTypes) {
        super(id, contentTypes);
    }

    @Override
    public void beginResource(IStructuredDocumentResourceCollectionContext resourceContext, IProgressMonitor monitor) {
        // The parent's beginResource runs before the cancellation check, so whatever it does for
        // the resource happens even when the monitor is already canceled.
        super.beginResource(resourceContext, monitor);

        if (monitor != null && monitor.isCanceled())
        {
            return;
        }

        // Only files are examined; a folder or project resource returns with nothing collected.
        if (resourceContext.getResource().getType() == IResource.FILE) {

            IFile file = (IFile) resourceContext.getResource();

            // If no artifact can be obtained for the file, both passes are skipped and the method
            // records nothing.
            ResourceArtifact artifact = structuredContext
                    .ensureResourceArtifact(file);
            if (artifact != null) {

                // First pass: references made from this file. Canceling stops the loop mid-way,
                // and references already added stay in the model.
                VariableReferenceIterator iter = VariablesController
                        .getInstance().referenceIterator(file, false);
                while (iter.hasNext()
                        && (monitor == null || !monitor.isCanceled())) {
                    ValueReference reference = iter.next();
                    Variable variable = reference.getVariable();
                    // Only references whose variable has a resource bundle data type are kept;
                    // every other variable reference is skipped.
                    if (variable.getType() instanceof JavaResourceBundleDataType) {
                        JavaResourceBundleDataType bundleType = (JavaResourceBundleDataType) variable
                                .getType();
                        // The reference's own position in the file becomes the location. The
                        // referenced field name becomes the bundle key; a null name turns into an
                        // empty key in the location constructor.
                        ResourceLocation loc = new ResourceLocation(file,
                                reference.getLocation());
                        // A separate reference object is made for each hit. Each one is owned by
                        // the file's artifact and resolves its bundle relative to this file.
                        JavaResourceBundleReference ref = new JavaResourceBundleReference(
                                artifact, bundleType, file);
                        ref.addLocation(new JavaResourceBundleReferenceLocation(
                                new ArtifactReferenceLocation(loc, true, getID()),
                                reference.getFieldName()));

                        structuredContext.addReferencedArtifact(artifact, ref,
                                true, (byte) 0);
                    }
                }

                // visit the variables themselves to collect resource
                // bundles declared in this file
                if (monitor != null && monitor.isCanceled())
                    return;
                
                // Second pass: bundle variables declared in this file rather than used by it.
                VariablesIterator varIter = VariablesController.getInstance()
                        .iterator(file, false);
                while (varIter.hasNext()
                        && (monitor == null || !monitor.isCanceled())) {
                    Variable variable = varIter.next();
                    if (variable.getType() instanceof JavaResourceBundleDataType) {

                        // Without a marker there is no position to record, so such a variable is
                        // skipped.
                        IMarker marker = variable.getMarker();
                        if (marker == null)
                            continue;

                        IResource declarationFile = marker.getResource();

                        // Declarations whose marker points at another resource are ignored in this
                        // pass.
                        if (file.equals(declarationFile)) {
                            // CHAR_START and CHAR_END default to -1 when the marker lacks them.
                            int start = marker.getAttribute(IMarker.CHAR_START,
                                    -1);
                            int end = marker.getAttribute(IMarker.CHAR_END, -1);
                            // Missing, empty or inverted ranges are rejected. For example, start
                            // 40 and end 40 is skipped, while start 40 and end 52 passes and gives
                            // Range(40, 12).
                            if (start == -1 || end <= 0 || end <= start)
                                continue;

                            Range range = new Range(start, end - start);

                            JavaResourceBundleDataType bundleType = (JavaResourceBundleDataType) variable
                                    .getType();
                            ResourceLocation loc = new ResourceLocation(file,
                                    range);
                            JavaResourceBundleReference ref = new JavaResourceBundleReference(
                                    artifact, bundleType, file);
                            // A declaration has no field name, so its location gets a null key,
                            // which the location stores as an empty string.
                            ref.addLocation(new JavaResourceBundleReferenceLocation(
                                    new ArtifactReferenceLocation(loc, true, getID()),
                                    null));

                            structuredContext.addReferencedArtifact(artifact,
                                    ref, true, (byte) 0);

                        }
                    }
                }

            }
        }
    }

    /**
     * Visit the node
     * @param node
     * @return false for now because nodes are not collected
     */
    @SuppressWarnings("synthetic-access")
    public boolean visit(IDOMNode node) {
        return false;
    }

    /**
     * Visit an element
     * @param element
     * @return false for now because nodes are not collected
     */
    @SuppressWarnings("synthetic-access")
    public boolean visit(IDOMElement element) {
        return false;
    }

    /**
     * Visit a document
     * @param document
     * @return false for now because nodes are not collected
     */
    @SuppressWarnings("synthetic-access")
    public boolean visit(IDOMDocument document) {
        return false;
    }

    /**
     * Visit an attribute
     * @param attribute
     * @return false for now because nodes are not collected
     */
    @SuppressWarnings("synthetic-access")
    public boolean visit(IDOMAttr attribute) {
        return false;
    }

}
