// Stand-in for the absent web-tools framework plug-in: adapter factory giving the document services of a document.
package oracle.eclipse.tools.application.common.services.documentservices;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts a document to its localization context.
 */
public class WebtierDocumentServicesFactory implements IAdapterFactory
{
    public WebtierDocumentServicesFactory()
    {
    }

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
    {
        throw new UnsupportedOperationException("document services are not implemented yet");
    }

    @Override
    public Class<?>[] getAdapterList()
    {
        return new Class<?>[] { IDocumentLocalizationContext.class };
    }
}
