// Stand-in for the absent web-tools framework plug-in: the framework's handle on an open document.
package oracle.eclipse.tools.common.services.document;

import org.eclipse.core.resources.IFile;

/**
 * A document of a workspace file. It is obtained by adapting the file to this type.
 */
public interface IDocument
{
    /**
     * @return the file of the document, or null if it has none
     */
    IFile getFile();
}
