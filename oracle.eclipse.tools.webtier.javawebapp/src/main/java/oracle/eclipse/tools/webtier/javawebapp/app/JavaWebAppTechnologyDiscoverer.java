/*
 * Decides whether a project counts as a Java web application of this discoverer's technology
 * version. isActive accepts the superclass's facet-based check, or, failing that, a Java project
 * without the jst.web facet that has a WEB-INF folder and a JVM version mapped to this
 * technology's version. Between start and stop, a shared-event listener watches WEB-INF folders
 * being added or removed and fires ADDED or REMOVED discovery events, unless the facet check
 * already reports the project active. The JVM-to-version mapping gates both isActive and the
 * events, so a JVM outside the mapped versions never activates this path.
 */
package oracle.eclipse.tools.webtier.javawebapp.app;

import java.util.Set;

import oracle.eclipse.tools.common.services.project.IProjectSharedEventManager;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.technology.AbstractTechnologyDiscoveryProvider;
import oracle.eclipse.tools.common.services.project.technology.DefaultTechnologyDiscoverer;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyDiscoveryEvent;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtensionIdentifier;
import oracle.eclipse.tools.common.services.resources.IResourceChange;
import oracle.eclipse.tools.common.services.resources.ISequentialResourceChangeEvent;
import oracle.eclipse.tools.util.JavaProjectUtil;
import oracle.eclipse.tools.webtier.javawebapp.Activator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;

/**
 * Determines if the project is a Java web application, either by facet or by
 * a Java project containing a WEB-INF folder.
 */
public class JavaWebAppTechnologyDiscoverer extends
		DefaultTechnologyDiscoverer {

	/**
	 * Set by start and cleared by stop; null means no listener is registered.
	 */
	private IProjectSharedEventManager.IProjectSharedEventListener listener;

	private final class WebInfFolderChangeListener implements
			IProjectSharedEventManager.IProjectSharedEventListener {

		@Override
		public void resourceChanged(ISequentialResourceChangeEvent event) {

			// When the facet already makes the technology active, folder changes cannot alter the
			// result, so they are ignored.
			if (checkIsActiveByFacet()) {
				return;
			}

			Set<IResourceChange> resourceChanges = event.getResourceChanges();
			for (IResourceChange change : resourceChanges) {
				IResource resource = change.getResource();
				if (resource == null || resource.getType() != IResource.FOLDER) {
					continue;
				}
				// Only additions and removals matter, and only for real, non-derived,
				// non-team-private folders in this discoverer's own accessible project.
				if (change.getKind() == IResourceChange.KIND.ADDED
						|| change.getKind() == IResourceChange.KIND.REMOVED) {
					if (resource.isPhantom()
							|| resource.isTeamPrivateMember()
							|| resource.isDerived()
							|| !resource.getProject().isAccessible()
							|| !resource
									.getProject()
									.equals(getTechnologyDiscoveryProvider()
											.getProject().getEclipseProject())) {
						continue;
					}
					if ("WEB-INF".equals(resource.getName())) { //$NON-NLS-1$
						// A WEB-INF that no longer exists, without a MOVED_TO flag, counts as
						// removed; any other addition or removal, including one whose flags carry
						// MOVED_TO, reports the web app as active.
						if (!resource.exists()
								&& !change.getFlags().contains(IResourceChange.FLAG.MOVED_TO)) {
							fireWebAppIsActiveChanged(false);
						} else {
							fireWebAppIsActiveChanged(true);
						}
					}
				}
			}
		}

		@Override
		public void facetedProjectStatusChanged(boolean projectIsFaceted) {
		}
	}

	public JavaWebAppTechnologyDiscoverer(
			AbstractTechnologyDiscoveryProvider technologyDiscoveryProvider,
			ITechnologyExtensionIdentifier techId) {
		super(technologyDiscoveryProvider, techId);
	}

	@Override
	public void start() {

		super.start();
		listener = new WebInfFolderChangeListener();
		getTechnologyDiscoveryProvider().getProject().addSharedEventListener(
				listener);

	}

	private void fireWebAppIsActiveChanged(boolean isActive) {
		IProject eclipseProject = getTechnologyDiscoveryProvider().getProject()
				.getEclipseProject();
		final ITechnologyExtensionIdentifier calcVersion = calcVersion(eclipseProject);
		// The event fires only when the project's JVM maps to exactly this discoverer's technology
		// id.
		if (calcVersion != null && calcVersion.equals(getTechnologyId())) {
			fireDiscoveryEvent(getTechnologyId(), isActive ? ITechnologyDiscoveryEvent.Type.ADDED
					: ITechnologyDiscoveryEvent.Type.REMOVED, new Object());
		}
	}

	/**
	 * Returns null unless the project is an existing Java project with a VM install; a
	 * CoreException is logged and also yields null.
	 */
	private ITechnologyExtensionIdentifier calcVersion(IProject eclipseProject) {

		if (JavaProjectUtil.isJavaProject(eclipseProject)) {
			IJavaProject javaProj = JavaCore.create(eclipseProject);
			if (javaProj != null && javaProj.exists()) {
				try {
					IVMInstall2 vmInstall = (IVMInstall2) JavaRuntime
							.getVMInstall(javaProj);
					if (vmInstall == null) {
						return null;
					}
					return calcVersion(vmInstall.getJavaVersion());
				} catch (CoreException ce) {
					Activator.log(ce);
					return null;
				}
			}
		}

		return null;
	}

	// Maps the JVM version to the technology version it supports
	private ITechnologyExtensionIdentifier calcVersion(String javaVersion) {
		if (javaVersion == null) {
			return null;
		}
		if (javaVersion.startsWith("1.5")) { //$NON-NLS-1$
			return "2.5".equals(getTechnologyId().getVersion()) ? getTechnologyId() : null; //$NON-NLS-1$
		} else if (javaVersion.startsWith("1.6") || javaVersion.startsWith("1.7")) { //$NON-NLS-1$ //$NON-NLS-2$
			return "3.0".equals(getTechnologyId().getVersion()) ? getTechnologyId() : null; //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public void stop() {
		// Unregisters in reverse of start's order; with no registered listener, the removal is
		// skipped.
		if (listener != null) {
			getTechnologyDiscoveryProvider().getProject()
					.removeSharedEventListener(listener);
			listener = null;
		}

		super.stop();
	}

	@Override
	public boolean isActive() {

		Project project = getTechnologyDiscoveryProvider().getProject();
		final IProject eclipseProject = project.getEclipseProject();

		boolean active = false;

		try {

			// Facet-based activation from the superclass wins; the WEB-INF fallback is tried only
			// when it reports false.
			active = super.isActive();
			if (!active) {
				// if jst.web is already installed, this discoverer would have
				// been active
				// let us see if we have a java project with WEB-INF folder
				// present
				// if so then we trigger it
				if (!FacetedProjectFramework.hasProjectFacet(eclipseProject,
						"jst.web")) { //$NON-NLS-1$
					if (JavaProjectUtil.isJavaProject(eclipseProject)) {
						IFolder findWebInfFolder = JavaWebAppRootResolver
								.findWebInfFolder(eclipseProject);
						if (findWebInfFolder != null) {
							final ITechnologyExtensionIdentifier calcVersion = calcVersion(getTechnologyDiscoveryProvider()
									.getProject().getEclipseProject());
							if (calcVersion != null
									&& calcVersion.equals(getTechnologyId())) {
								return true;
							}
						}
					}
				}
			}
		} catch (CoreException ce) {
			// A CoreException is logged and the value of active computed before it is returned.
			Activator.log(ce);
		}
		return active;
	}
}
