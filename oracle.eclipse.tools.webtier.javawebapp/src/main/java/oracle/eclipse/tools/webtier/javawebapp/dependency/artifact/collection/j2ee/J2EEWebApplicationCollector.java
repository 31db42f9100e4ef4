/*
 * Declares one static entry point that takes an IFile, a dependency model and a progress monitor,
 * and returns without using any of them.
 */
package oracle.eclipse.tools.webtier.javawebapp.dependency.artifact.collection.j2ee;

import oracle.eclipse.tools.common.services.dependency.model.IDependencyModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public class J2EEWebApplicationCollector {
	
	public static void collectJ2EEWebXml (IFile webXml, IDependencyModel model, IProgressMonitor pm) {
	}
	
}
