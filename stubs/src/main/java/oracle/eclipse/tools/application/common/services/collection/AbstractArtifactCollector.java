// Stand-in for the absent web-tools framework plug-in: base of collectors of dependency artifacts.
package oracle.eclipse.tools.application.common.services.collection;

import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.collection.ContentTypeCollectionFilter;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.IResourceCollectionContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A collector with an id that collects the resources of the given content types.
 */
public abstract class AbstractArtifactCollector implements IStructuredModelCollectionVisitor
{
    /** The context of the current run, set by {@link #startCollecting}. */
    protected IStructuredDocumentCollectionContext structuredContext;

    private final String id;
    private final ContentTypeCollectionFilter filter;

    protected AbstractArtifactCollector(String id, Set<String> contentTypes)
    {
        this.id = id;
        this.filter = new ContentTypeCollectionFilter(contentTypes)
        {
        };
    }

    public String getID()
    {
        return id;
    }

    @Override
    public void startCollecting(IStructuredDocumentCollectionContext context, IProgressMonitor monitor)
    {
        structuredContext = context;
    }

    /**
     * Drops this collector's earlier references for the resource.
     */
    @Override
    public void beginResource(IStructuredDocumentResourceCollectionContext resourceContext, IProgressMonitor monitor)
    {
        resourceContext.resetCollection(getID());
    }

    @Override
    public void endResource(IStructuredDocumentResourceCollectionContext resourceContext, IProgressMonitor monitor)
    {
    }

    @Override
    public IStatus stopCollecting(IProgressMonitor monitor)
    {
        return Status.OK_STATUS;
    }

    @Override
    public boolean match(IResourceCollectionContext context)
    {
        return filter.match(context);
    }
}
