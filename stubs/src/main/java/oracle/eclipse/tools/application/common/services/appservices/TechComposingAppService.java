// Stand-in for the absent web-tools framework plug-in: an app service composed from the project's technologies.
package oracle.eclipse.tools.application.common.services.appservices;

import java.util.List;

import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.IAppService;

/**
 * An app service that composes the services of type T contributed by the project's other
 * technology extensions.
 */
public abstract class TechComposingAppService<T> implements IAppService
{
    /** The project whose technology extensions are composed. */
    private final Project project;

    protected TechComposingAppService(Project project)
    {
        this.project = project;
    }

    /**
     * @return a new modifiable list of the services of the given type that the project's other
     *         technology extensions contribute, never this service itself
     */
    protected List<T> createComposedServiceList(Class<T> serviceType)
    {
        throw new UnsupportedOperationException("createComposedServiceList is not implemented yet");
    }
}
