// Stand-in for the absent web-tools framework plug-in: an app service composed from the project's technologies.
package oracle.eclipse.tools.application.common.services.appservices;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.IAppService;
import oracle.eclipse.tools.common.services.project.technology.AbstractTechnologyExtension;

/**
 * An app service that composes the services of type T offered by the project's other technology
 * extensions.
 */
public abstract class TechComposingAppService<T extends IAppService> implements IAppService
{
    private final Project project;

    protected TechComposingAppService(final Project project)
    {
        this.project = project;
    }

    /**
     * @return a new modifiable list of the services of that type offered by the project's active
     *         technology extensions, in the project's order. Left out: this service, and an extension
     *         that is itself the service (it fronts a composing service such as this one, and asking
     *         it would come back here).
     */
    protected List<T> createComposedServiceList(final Class<T> serviceType)
    {
        final List<T> services = new ArrayList<T>();
        for (final AbstractTechnologyExtension extension : project.getTechnologyExtensions())
        {
            final T service = extension.getAppService(serviceType);
            if (service != null && service != this && service != extension)
            {
                services.add(service);
            }
        }
        return services;
    }
}
