// Stand-in host: runs the registered collectors over changed workspace files and serves their collection context.
package javawebapp.stubs.host;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import oracle.eclipse.tools.application.common.services.collection.IStructuredDocumentCollectionContext;
import oracle.eclipse.tools.application.common.services.collection.IStructuredDocumentResourceCollectionContext;
import oracle.eclipse.tools.application.common.services.collection.IStructuredModelCollectionVisitor;
import oracle.eclipse.tools.common.services.dependency.artifact.AbstractArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.ArtifactReferenceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactLocator;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.Range;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.IVisitableDOMModel;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.StructuredModelFactory;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.IWebRootResolver;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

/**
 * Runs the collectors registered at {@code javawebapp.stubs.collectors} over each added or changed
 * file they match, in the host's job after the discovery of the same change, and is their collection context.
 */
public final class Collectors implements IStructuredDocumentCollectionContext
{
    private static final String ID = "javawebapp.stubs"; //$NON-NLS-1$

    private static final Collectors CONTEXT = new Collectors();

    private static List<IStructuredModelCollectionVisitor> collectors;

    private Collectors()
    {
    }

    /**
     * @return the collection context over the workspace's dependency model
     */
    public static IStructuredDocumentCollectionContext context()
    {
        return CONTEXT;
    }

    /**
     * Queues the collection of the files the change added or changed; called by the host's listener.
     */
    static void changed(final IResourceChangeEvent event)
    {
        try
        {
            final List<IFile> files = new ArrayList<IFile>();
            event.getDelta().accept(d ->
            {
                if (d.getResource().getType() == IResource.FILE && (d.getKind() == IResourceDelta.ADDED
                        || d.getKind() == IResourceDelta.CHANGED
                                && (d.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) != 0))
                {
                    files.add((IFile) d.getResource());
                }
                return true;
            });
            if (!files.isEmpty())
            {
                Host.run(() -> collect(files, new NullProgressMonitor()));
            }
        }
        catch (final CoreException e)
        {
            LoggingService.logException(ID, e);
        }
    }

    private static void collect(final List<IFile> files, final IProgressMonitor monitor)
    {
        for (final IStructuredModelCollectionVisitor collector : collectors())
        {
            try
            {
                boolean started = false;
                for (final IFile file : files)
                {
                    final ResourceContext resourceContext = new ResourceContext(file);
                    if (!collector.match(resourceContext))
                    {
                        continue;
                    }
                    if (!started)
                    {
                        collector.startCollecting(CONTEXT, monitor);
                        started = true;
                    }
                    collector.beginResource(resourceContext, monitor);
                    final IVisitableDOMModel model = StructuredModelFactory.getVisitableModelForRead(file);
                    if (model != null)
                    {
                        try
                        {
                            model.accept(collector);
                        }
                        finally
                        {
                            model.dispose();
                        }
                    }
                    collector.endResource(resourceContext, monitor);
                }
                if (started)
                {
                    collector.stopCollecting(monitor);
                }
            }
            catch (final IOException | CoreException | RuntimeException e)
            {
                LoggingService.logException(ID, e);
            }
        }
    }

    private static synchronized List<IStructuredModelCollectionVisitor> collectors()
    {
        if (collectors == null)
        {
            collectors = new ArrayList<IStructuredModelCollectionVisitor>();
            for (final IConfigurationElement element : Platform.getExtensionRegistry()
                    .getConfigurationElementsFor("javawebapp.stubs.collectors")) //$NON-NLS-1$
            {
                try
                {
                    collectors.add(create(element));
                }
                catch (final ReflectiveOperationException | RuntimeException e)
                {
                    LoggingService.logException(ID, e);
                }
            }
        }
        return collectors;
    }

    /**
     * Creates a collector with its no-arg constructor, else with (id, content types).
     */
    private static IStructuredModelCollectionVisitor create(final IConfigurationElement element)
            throws ReflectiveOperationException
    {
        final Class<?> type = Platform.getBundle(element.getContributor().getName())
                .loadClass(element.getAttribute("class")); //$NON-NLS-1$
        Object[] args = {};
        Constructor<?> constructor;
        try
        {
            constructor = type.getDeclaredConstructor();
        }
        catch (final NoSuchMethodException e)
        {
            constructor = type.getDeclaredConstructor(String.class, Set.class);
            final String contentTypes = element.getAttribute("contentTypes"); //$NON-NLS-1$
            args = new Object[] { element.getAttribute("id"), new LinkedHashSet<String>( //$NON-NLS-1$
                    contentTypes == null ? List.of() : Arrays.asList(contentTypes.trim().split("\\s*,\\s*"))) }; //$NON-NLS-1$
        }
        constructor.setAccessible(true);
        return (IStructuredModelCollectionVisitor) constructor.newInstance(args);
    }

    @Override
    public ResourceArtifact ensureResourceArtifact(final IResource resource)
    {
        return DependencyModelManager.getInstance().getModel().ensureResourceArtifact(resource);
    }

    @Override
    public void resetCollection(final IArtifact artifact, final String collectorId)
    {
        artifact.removeReferences(collectorId, null);
    }

    /**
     * Records a reference, tagged with the collector id as its type, from the owner to the resource
     * that the element's text names under the project's web root (the project itself when it has
     * none), located at the element's range.
     */
    @Override
    public IArtifactReference createResourceReferenceFromElement(final IArtifact owner, final IDOMElement element,
            final boolean b, final String collectorId)
    {
        final String path = element.getTextContent().trim();
        final IProject project = owner.getProject();
        final Project p = project.getAdapter(Project.class);
        final IWebRootResolver resolver = p == null ? null : p.getAppService(IWebRootResolver.class);
        IResource target = resolver == null ? null : resolver.getResourceForPath(path);
        if (target == null)
        {
            target = project.findMember(path);
        }
        final ResourceReference reference = new ResourceReference(owner, path,
                target != null ? target : project.getFile(new Path(path)), collectorId);
        reference.addLocation(new ArtifactReferenceLocation(new ResourceLocation(owner.getLocation().getResource(),
                new Range(element.getStartOffset(), element.getEndOffset() - element.getStartOffset())), b,
                collectorId));
        addReferencedArtifact(owner, reference, b, (byte) 0);
        return reference;
    }

    /**
     * Adds the reference to the owner, or its locations to an owned reference it can merge with.
     */
    @Override
    public void addReferencedArtifact(final IArtifact owner, final IArtifactReference reference, final boolean b,
            final byte kind)
    {
        for (final IArtifactReference owned : owner.getReferences())
        {
            if (reference instanceof AbstractArtifactReference && owned.canMerge(reference))
            {
                owned.addLocations(((AbstractArtifactReference) reference).getLocations());
                return;
            }
        }
        owner.addReference(reference);
    }

    private static final class ResourceContext implements IStructuredDocumentResourceCollectionContext
    {
        private final IResource resource;

        ResourceContext(final IResource resource)
        {
            this.resource = resource;
        }

        @Override
        public IResource getResource()
        {
            return resource;
        }

        @Override
        public void resetCollection(final String collectorId)
        {
            CONTEXT.resetCollection(CONTEXT.ensureResourceArtifact(resource), collectorId);
        }
    }

    /**
     * A reference to a workspace resource named by a path; its type is the collector id.
     */
    private static final class ResourceReference extends AbstractArtifactReference
    {
        private static final long serialVersionUID = 1L;

        private final String name;

        private final String type;

        ResourceReference(final IArtifact owner, final String name, final IResource target, final String type)
        {
            super(new ResourceLocator(target), owner);
            this.name = name;
            this.type = type;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public String getType()
        {
            return type;
        }

        @Override
        public boolean isMissing()
        {
            return getLocator().locateArtifact().isMissing();
        }

        @Override
        public boolean equals(final Object other)
        {
            return super.equals(other) && other instanceof ResourceReference
                    && Objects.equals(type, ((ResourceReference) other).type);
        }

        @Override
        public int hashCode()
        {
            return 31 * super.hashCode() + Objects.hashCode(type);
        }
    }

    private static final class ResourceLocator implements IArtifactLocator
    {
        private static final long serialVersionUID = 1L;

        private final ResourceLocation target;

        ResourceLocator(final IResource target)
        {
            this.target = new ResourceLocation(target, null);
        }

        @Override
        public IArtifact locateArtifact()
        {
            return DependencyModelManager.getInstance().getModel().ensureResourceArtifact(target.getResource());
        }

        @Override
        public boolean equals(final Object other)
        {
            return other instanceof ResourceLocator && target.equals(((ResourceLocator) other).target);
        }

        @Override
        public int hashCode()
        {
            return target.hashCode();
        }
    }
}
