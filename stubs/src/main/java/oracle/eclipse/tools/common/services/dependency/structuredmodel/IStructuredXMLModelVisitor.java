// Stand-in for the absent web-tools framework plug-in: a visitor of an XML structured model.
package oracle.eclipse.tools.common.services.dependency.structuredmodel;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * Visits the nodes of an XML model. A visit returning true descends into the node.
 */
public interface IStructuredXMLModelVisitor
{
    boolean visit(IDOMDocument document);

    boolean visit(IDOMElement element);

    boolean visit(IDOMAttr attribute);

    /** Called for nodes that are neither document, element nor attribute. */
    boolean visit(IDOMNode node);
}
