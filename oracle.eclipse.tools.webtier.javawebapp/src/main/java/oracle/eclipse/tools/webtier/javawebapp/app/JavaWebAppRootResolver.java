/*
 * Maps paths relative to a web root onto workspace resources and offers helpers for locating web
 * content in a project. When the project carries the module-core nature and a virtual component
 * can be made, lookups go under that component's root folder. Otherwise they go under the web root
 * container given to the constructor, and null results when there is none. findWebInfFolder and
 * hasModuleNature are static helpers that other classes in this package also call.
 */
package oracle.eclipse.tools.webtier.javawebapp.app;

import oracle.eclipse.tools.common.services.project.app.services.IWebRootResolver;
import oracle.eclipse.tools.webtier.javawebapp.Activator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;

public class JavaWebAppRootResolver implements IWebRootResolver {

	private static final String MODULE_NATURE_ID = "org.eclipse.wst.common.modulecore.ModuleCoreNature"; //$NON-NLS-1$

	private final IProject project;
	private final IContainer webRoot;

	public JavaWebAppRootResolver(IProject project, IContainer webRoot) {
		this.project = project;
		this.webRoot = webRoot;
	}

	@Override
	public IResource getResourceForPath(String webRootRelativePath) {
		if (hasModuleNature(project)) {
			IVirtualComponent component = ComponentCore.createComponent(project);
			if (component != null) {
				IVirtualFolder rootFolder = component.getRootFolder();
				IContainer underlyingFolder = rootFolder
						.getUnderlyingFolder();
				return tryToResolveResource(webRootRelativePath,
						underlyingFolder);
			}
		}
		if (webRoot != null) {
			return tryToResolveResource(webRootRelativePath, webRoot);
		}
		return null;
	}

	private IResource tryToResolveResource(String webRootRelativePath,
			IContainer underlyingFolder) {
		IResource findMember = underlyingFolder
				.findMember(webRootRelativePath);
		if (findMember != null) {
			return findMember;
		}
		return underlyingFolder.getFile(new Path(webRootRelativePath));
	}

	/**
	 * Walks the project tree and returns the first folder named WEB-INF in visit order, or null
	 * when there is none or the walk throws (the exception is logged).
	 */
	public static IFolder findWebInfFolder(IProject eclipseProject) {
		// A one-element array lets the anonymous visitor record its result, since it can only use
		// effectively final locals.
		final IFolder[] webInf = new IFolder[1];

		try {
			eclipseProject.accept(new IResourceVisitor() {

				@Override
				public boolean visit(IResource resource) throws CoreException {

					if (resource.getType() == IResource.FOLDER
							&& "WEB-INF".equals(resource.getName())) { //$NON-NLS-1$
						webInf[0] = (IFolder) resource;
						// Returning false stops descent into WEB-INF itself; after a match, the
						// last branch also stops descent everywhere else.
						return false;
					} else if (webInf[0] == null) {
						return true;
					} else {
						return false;
					}
				}
			});

			return webInf[0];
		} catch (CoreException ce) {
			Activator.log(ce);
			return null;
		}
	}
	
	/**
	 * False for a null or inaccessible project, a missing nature, or a CoreException from
	 * getNature, which is swallowed.
	 */
	static boolean hasModuleNature(IProject project) {
		try {
			if (project != null && project.isAccessible()) {
				if (project.getNature(MODULE_NATURE_ID) != null) {
					return true;
				}
			} else {
				return false;
			}
		} catch (CoreException ce) {
		}
		return false;
	}
}
