// Stand-in for the absent web-tools framework plug-in: base class of technology extensions.
package oracle.eclipse.tools.common.services.project.technology;

import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.IAppService;

/**
 * Base class of a technology extension of one project.
 */
public abstract class AbstractTechnologyExtension implements ITechnologyExtension
{
    private final Project project;

    private final ITechnologyDescriptor descriptor;

    protected AbstractTechnologyExtension(final Project project, final ITechnologyDescriptor descriptor)
    {
        this.project = project;
        this.descriptor = descriptor;
    }

    public Project getProject()
    {
        return project;
    }

    @Override
    public String getId()
    {
        return descriptor.getId();
    }

    @Override
    public String getVersion()
    {
        return descriptor.getVersion();
    }

    /**
     * This implementation offers no document service: null.
     */
    @Override
    public <T> T getDocumentService(final Class<T> serviceType, final IDocument document)
    {
        return null;
    }

    /**
     * Gives this extension itself when it implements the service type, otherwise null.
     */
    public <T extends IAppService> T getAppService(final Class<T> serviceType)
    {
        return serviceType.isInstance(this) ? serviceType.cast(this) : null;
    }

    /**
     * Releases the extension. This implementation does nothing.
     */
    public void close()
    {
    }
}
