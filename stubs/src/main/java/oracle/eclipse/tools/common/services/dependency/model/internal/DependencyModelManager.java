// Stand-in for the absent web-tools framework plug-in: holder of the dependency model.
package oracle.eclipse.tools.common.services.dependency.model.internal;

import oracle.eclipse.tools.common.services.dependency.model.IDependencyModel;

/**
 * Singleton giving the dependency model.
 */
public final class DependencyModelManager
{
    private static final DependencyModelManager INSTANCE = new DependencyModelManager();

    private DependencyModelManager()
    {
    }

    public static DependencyModelManager getInstance()
    {
        return INSTANCE;
    }

    public IDependencyModel getModel()
    {
        throw new UnsupportedOperationException("Not yet implemented: the dependency model"); //$NON-NLS-1$
    }
}
