// Stand-in for the absent web-tools framework plug-in: opens XML structured models for visiting.
package oracle.eclipse.tools.common.services.dependency.structuredmodel;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Opens the structured (SSE) model of a file for reading and wraps it for visiting.
 */
public final class StructuredModelFactory
{
    private StructuredModelFactory()
    {
    }

    /**
     * @return the visitable model of the file, or null when the file has no XML model
     */
    public static IVisitableDOMModel getVisitableModelForRead(final IFile file)
            throws IOException, CoreException
    {
        final IStructuredModel model = StructuredModelManager.getModelManager().getModelForRead(file);
        if (model == null)
        {
            return null;
        }
        if (!(model instanceof IDOMModel))
        {
            model.releaseFromRead();
            return null;
        }
        return new VisitableDOMModel((IDOMModel) model);
    }

    private static final class VisitableDOMModel implements IVisitableDOMModel
    {
        private final IDOMModel model;

        private boolean disposed;

        VisitableDOMModel(final IDOMModel model)
        {
            this.model = model;
        }

        @Override
        public synchronized void accept(final IStructuredXMLModelVisitor visitor)
        {
            if (disposed)
            {
                throw new IllegalStateException("Model already disposed"); //$NON-NLS-1$
            }
            final IDOMDocument document = model.getDocument();
            if (document != null && visitor.visit(document))
            {
                visitChildren(document, visitor);
            }
        }

        private static void visitChildren(final Node parent, final IStructuredXMLModelVisitor visitor)
        {
            for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
            {
                if (child instanceof IDOMElement)
                {
                    if (visitor.visit((IDOMElement) child))
                    {
                        final NamedNodeMap attributes = child.getAttributes();
                        for (int i = 0; attributes != null && i < attributes.getLength(); i++)
                        {
                            final Node attr = attributes.item(i);
                            if (attr instanceof IDOMAttr)
                            {
                                visitor.visit((IDOMAttr) attr);
                            }
                        }
                        visitChildren(child, visitor);
                    }
                }
                else if (child instanceof IDOMNode && visitor.visit((IDOMNode) child))
                {
                    visitChildren(child, visitor);
                }
            }
        }

        @Override
        public synchronized void dispose()
        {
            if (disposed)
            {
                throw new IllegalStateException("Model already disposed"); //$NON-NLS-1$
            }
            disposed = true;
            model.releaseFromRead();
        }
    }
}
