// Stand-in host: adapts a workspace file to its one document.
package javawebapp.stubs.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.eclipse.tools.common.services.document.IDocument;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;

/**
 * Adapter factory IFile to IDocument; one document per file. A document adapts to its services
 * through the adapter factories registered for IDocument.
 */
public class FileDocuments implements IAdapterFactory
{
    private static final Map<IFile, IDocument> DOCUMENTS = new ConcurrentHashMap<IFile, IDocument>();

    @Override
    public <T> T getAdapter(final Object adaptableObject, final Class<T> adapterType)
    {
        if (adapterType != IDocument.class || !(adaptableObject instanceof IFile))
        {
            return null;
        }
        return adapterType.cast(DOCUMENTS.computeIfAbsent((IFile) adaptableObject, Document::new));
    }

    @Override
    public Class<?>[] getAdapterList()
    {
        return new Class<?>[] { IDocument.class };
    }

    private static final class Document implements IDocument
    {
        private final IFile file;

        Document(final IFile file)
        {
            this.file = file;
        }

        @Override
        public IFile getFile()
        {
            return file;
        }

        @Override
        public <T> T getAdapter(final Class<T> adapter)
        {
            return adapter.cast(Platform.getAdapterManager().loadAdapter(this, adapter.getName()));
        }
    }
}
