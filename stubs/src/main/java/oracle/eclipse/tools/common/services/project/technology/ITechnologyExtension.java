// Stand-in for the absent web-tools framework plug-in: a technology active on a project.
package oracle.eclipse.tools.common.services.project.technology;

import oracle.eclipse.tools.common.services.document.IDocument;

/**
 * A technology active on a project.
 */
public interface ITechnologyExtension
{
    String getId();

    String getVersion();

    /**
     * @return the service of this type for the document, or null
     */
    <T> T getDocumentService(Class<T> serviceType, IDocument document);
}
