// Stand-in for the absent web-tools framework plug-in: the framework's handle on an open document.
package oracle.eclipse.tools.common.services.document;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A document of a workspace file. It is obtained by adapting the file to this type, and adapts to
 * its document services (such as its localization context).
 */
public interface IDocument extends IAdaptable
{
    /**
     * @return the file of the document, or null if it has none
     */
    IFile getFile();
}
