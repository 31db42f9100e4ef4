// Stand-in for the absent web-tools framework plug-in: a collector visiting the structured models of resources.
package oracle.eclipse.tools.application.common.services.collection;

import oracle.eclipse.tools.common.services.dependency.artifact.collection.IResourceCollectionContext;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.IStructuredXMLModelVisitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A collector of dependency artifacts. Lifecycle: {@link #startCollecting}; then for each matching
 * resource {@link #beginResource}, the visits of its DOM (the document first; true means descend),
 * {@link #endResource}; finally {@link #stopCollecting}.
 */
public interface IStructuredModelCollectionVisitor extends IStructuredXMLModelVisitor
{
    void startCollecting(IStructuredDocumentCollectionContext context, IProgressMonitor monitor);

    void beginResource(IStructuredDocumentResourceCollectionContext resourceContext, IProgressMonitor monitor);

    void endResource(IStructuredDocumentResourceCollectionContext resourceContext, IProgressMonitor monitor);

    IStatus stopCollecting(IProgressMonitor monitor);

    /**
     * @return whether this collector wants the resource of the context
     */
    boolean match(IResourceCollectionContext context);
}
