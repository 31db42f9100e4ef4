// Stand-in for the absent web-tools framework plug-in: holder of the dependency model.
package oracle.eclipse.tools.common.services.dependency.model.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.dependency.model.IDependencyModel;

import org.eclipse.core.resources.IResource;

/**
 * Singleton giving the dependency model of the workspace: one artifact per resource.
 */
public final class DependencyModelManager
{
    private static final DependencyModelManager INSTANCE = new DependencyModelManager();

    private final IDependencyModel model = new IDependencyModel()
    {
        private final Map<IResource, ResourceArtifact> artifacts = new ConcurrentHashMap<IResource, ResourceArtifact>();

        @Override
        public ResourceArtifact ensureResourceArtifact(final IResource resource)
        {
            return resource == null ? null : artifacts.computeIfAbsent(resource, ResourceArtifact::new);
        }
    };

    private DependencyModelManager()
    {
    }

    public static DependencyModelManager getInstance()
    {
        return INSTANCE;
    }

    public IDependencyModel getModel()
    {
        return model;
    }
}
