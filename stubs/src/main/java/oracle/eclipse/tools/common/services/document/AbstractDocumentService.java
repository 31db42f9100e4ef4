// Stand-in for the absent web-tools framework plug-in: base class of the services of one document.
package oracle.eclipse.tools.common.services.document;

/**
 * Base class of a service bound to one document.
 */
public abstract class AbstractDocumentService
{
    private final IDocument document;

    protected AbstractDocumentService(final IDocument document)
    {
        this.document = document;
    }

    public IDocument getDocument()
    {
        return document;
    }
}
