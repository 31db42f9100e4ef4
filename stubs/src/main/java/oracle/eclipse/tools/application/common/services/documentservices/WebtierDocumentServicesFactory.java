// Stand-in for the absent web-tools framework plug-in: adapter factory giving the document services of a document.
package oracle.eclipse.tools.application.common.services.documentservices;

import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts a document to a document service (such as its localization context): the first one that
 * a technology extension of the document's project offers.
 */
public class WebtierDocumentServicesFactory implements IAdapterFactory
{
    public WebtierDocumentServicesFactory()
    {
    }

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
    {
        final IFile file = adaptableObject instanceof IDocument ? ((IDocument) adaptableObject).getFile() : null;
        final Project project = file == null ? null : file.getProject().getAdapter(Project.class);
        if (project == null)
        {
            return null;
        }
        for (final ITechnologyExtension ext : project.getTechnologyExtensions())
        {
            final T service = ext.getDocumentService(adapterType, (IDocument) adaptableObject);
            if (service != null)
            {
                return service;
            }
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList()
    {
        return new Class<?>[] { IDocumentLocalizationContext.class };
    }
}
