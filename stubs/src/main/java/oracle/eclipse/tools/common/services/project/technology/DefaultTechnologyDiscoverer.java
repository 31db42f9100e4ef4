// Stand-in for the absent web-tools framework plug-in: decides whether a technology is active on a project.
package oracle.eclipse.tools.common.services.project.technology;

import oracle.eclipse.tools.common.services.project.IProjectSharedEventManager;
import oracle.eclipse.tools.common.services.resources.IResourceChange;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;

/**
 * Decides whether one technology version is active on a project, by default from the project's
 * facet, and fires discovery events.
 */
public class DefaultTechnologyDiscoverer
{
    private static final IPath FACETS = new Path(".settings/org.eclipse.wst.common.project.facet.core.xml"); //$NON-NLS-1$

    private final AbstractTechnologyDiscoveryProvider provider;

    private final ITechnologyExtensionIdentifier technologyId;

    private final IProjectSharedEventManager.IProjectSharedEventListener facetListener =
            new IProjectSharedEventManager.IProjectSharedEventListener()
            {
                @Override
                public void resourceChanged(final ISequentialResourceChangeEvent event)
                {
                    for (final IResourceChange change : event.getResourceChanges())
                    {
                        if (FACETS.equals(change.getResource().getProjectRelativePath()))
                        {
                            facetsChanged();
                            return;
                        }
                    }
                }

                @Override
                public void facetedProjectStatusChanged(final boolean projectIsFaceted)
                {
                }
            };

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
     * Starts following the project's facets.
     */
    public void start()
    {
        provider.getProject().addSharedEventListener(facetListener);
    }

    /**
     * Stops following the project's facets.
     */
    public void stop()
    {
        provider.getProject().removeSharedEventListener(facetListener);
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
     * Fires the discovery event of what {@link #isActive()} answers after the project's facet settings
     * changed; the provider ignores an event that changes nothing.
     */
    private void facetsChanged()
    {
        try
        {
            fireDiscoveryEvent(technologyId, isActive() ? ITechnologyDiscoveryEvent.Type.ADDED
                    : ITechnologyDiscoveryEvent.Type.REMOVED, null);
        }
        catch (final CoreException e)
        {
            fireDiscoveryEvent(technologyId, ITechnologyDiscoveryEvent.Type.REMOVED, null);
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
