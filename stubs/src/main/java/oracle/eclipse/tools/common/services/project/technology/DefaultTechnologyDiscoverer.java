// Stand-in for the absent web-tools framework plug-in: decides whether a technology is active on a project.
package oracle.eclipse.tools.common.services.project.technology;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;

/**
 * Decides whether one technology version is active on a project, by default from the project's
 * facet, and fires discovery events.
 */
public class DefaultTechnologyDiscoverer
{
    private final AbstractTechnologyDiscoveryProvider provider;

    private final ITechnologyExtensionIdentifier technologyId;

    public DefaultTechnologyDiscoverer(final AbstractTechnologyDiscoveryProvider provider,
            final ITechnologyExtensionIdentifier technologyId)
    {
        this.provider = provider;
        this.technologyId = technologyId;
    }

    public AbstractTechnologyDiscoveryProvider getTechnologyDiscoveryProvider()
    {
        return provider;
    }

    public ITechnologyExtensionIdentifier getTechnologyId()
    {
        return technologyId;
    }

    /**
     * Starts watching the project. This implementation does nothing.
     */
    public void start()
    {
    }

    /**
     * Stops watching the project. This implementation does nothing.
     */
    public void stop()
    {
    }

    public boolean isActive() throws CoreException
    {
        return checkIsActiveByFacet();
    }

    /**
     * @return whether the project has the facet that marks the technology, at the technology's version
     */
    protected boolean checkIsActiveByFacet()
    {
        final String facetId = technologyId instanceof ITechnologyDescriptor
                ? ((ITechnologyDescriptor) technologyId).getFacetId() : null;
        try
        {
            return facetId != null && FacetedProjectFramework.hasProjectFacet(
                    provider.getProject().getEclipseProject(), facetId, technologyId.getVersion());
        }
        catch (final CoreException e)
        {
            return false;
        }
    }

    /**
     * Tells the provider that the technology version became active (ADDED) or inactive (REMOVED).
     */
    protected void fireDiscoveryEvent(final ITechnologyExtensionIdentifier id,
            final ITechnologyDiscoveryEvent.Type type, final Object data)
    {
        provider.technologyChanged(id, type);
    }
}
