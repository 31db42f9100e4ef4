// Stand-in for the absent web-tools framework plug-in: runs the technology discoverers of a project.
package oracle.eclipse.tools.common.services.project.technology;

import oracle.eclipse.tools.common.services.project.Project;

/**
 * Runs the technology discoverers of one project.
 */
public abstract class AbstractTechnologyDiscoveryProvider
{
    private final Project project;

    protected AbstractTechnologyDiscoveryProvider(final Project project)
    {
        this.project = project;
    }

    public Project getProject()
    {
        return project;
    }

    /**
     * Creates (ADDED) or closes (REMOVED) the extension of the technology version.
     */
    protected abstract void technologyChanged(ITechnologyExtensionIdentifier id, ITechnologyDiscoveryEvent.Type type);
}
