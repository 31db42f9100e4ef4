/*
 * Represents a file's reference to a Java resource bundle, identified by its
 * JavaResourceBundleDataType. The constructor installs a private locator that resolves the bundle
 * relative to the referencing file. It returns the bundle's workspace resource artifact, or a URL
 * artifact, or null; isMissing reports true exactly when that lookup gives null.
 * createMissingArtifact builds an artifact of type "missing" that carries the bundle's base name
 * and sits under the bundle's project. Equality and hashing combine the parent's result with the
 * bundle type. addLocations wraps any plain location it is given so that each one carries a bundle
 * key. The reference and its locator are both Serializable, and their read hooks check or restore
 * the final fields.
 */
package oracle.eclipse.tools.webtier.javawebapp.dependency.artifact.collection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.application.common.services.appservices.IBundleResource;
import oracle.eclipse.tools.application.common.services.variables.JavaResourceBundleDataType;
import oracle.eclipse.tools.common.services.dependency.artifact.AbstractArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactLocator;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReferenceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.ResourceLocation;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.URLArtifact;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.document.FilePositionContext;
import oracle.eclipse.tools.common.services.transaction.ITransactionContext;
import oracle.eclipse.tools.common.services.util.HashCodeUtil;
import oracle.eclipse.tools.common.services.util.SerializationUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jst.jsf.context.IModelContext;

/**
 * JavaResourceBundleReference
 * 
 * 
 */
public class JavaResourceBundleReference 
    extends AbstractArtifactReference
    implements IArtifactReference, IAdaptable, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The resource bundle type
     */
    private final JavaResourceBundleDataType bundleType;

    /**
     * @param owningArtifact
     *            owner
     * @param bundleType
     *            resource bundle type
     * @param referencingResource
     *            context resource
     */
    public JavaResourceBundleReference(final IArtifact owningArtifact,
            final JavaResourceBundleDataType bundleType,
            final IFile referencingResource)
    {
        // super(...) has to come first, so the locator is built before bundleType is checked. A
        // null bundleType therefore reaches the locator and is rejected only by the check below.
        super(new BundleResourceArtifactLocator(bundleType, referencingResource),
                owningArtifact);

        if (bundleType == null)
            throw new IllegalArgumentException(
                    "bundleType may not be null"); //$NON-NLS-1$

        this.bundleType = bundleType;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public boolean equals(final Object other)
    {
        
        // Equal only when the parent's equality holds and the bundle types are equal; null and any
        // other class give false.
        if (other instanceof JavaResourceBundleReference)
        {
            if (super.equals(other) && 
                this.bundleType.equals(((JavaResourceBundleReference)other).bundleType) )
            {
                return true;
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public int hashCode()
    {
        // Mixes the parent hash with the bundle type's hash. This matches equals, which compares
        // both, so equal references hash alike.
        final HashCodeUtil hcu = HashCodeUtil.newInstance();
        
        hcu.hash(super.hashCode());
        hcu.hash(this.bundleType);
        
        return hcu.getHashCode();
    }

    @SuppressWarnings("synthetic-access")
    private void readObject(final ObjectInputStream in) throws IOException,
            ClassNotFoundException, IllegalArgumentException
    {
        // defaultReadObject restores bundleType. If the stream lacks it, the final field stays
        // null, and the check below turns that into an IllegalStateException instead of yielding a
        // broken reference.
        in.defaultReadObject();
        
        // validate final fields
        
        if (bundleType == null)
            throw new IllegalStateException("bundleType may not be null"); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    public Object getAdapter(final Class adapter)
    {
        // Adapter lookup goes entirely through the platform adapter manager, so any adapters come
        // from factories registered with the platform for this type.
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

    @Override
    public void addLocations(Set<IArtifactReferenceLocation> locations)
    {
        
        // wrap any IArtifactReferenceLocations that are not
        // JavaResourceBundleReferenceLocations
        Set<IArtifactReferenceLocation> bundleLocations = new LinkedHashSet<IArtifactReferenceLocation>();
        // Locations that are already bundle locations are kept as they are. Any other location is
        // wrapped with an empty key, so the parent only ever receives
        // JavaResourceBundleReferenceLocation objects from this method. The LinkedHashSet keeps
        // the caller's order and merges locations that compare equal.
        for (IArtifactReferenceLocation location : locations)
        {
            if (location instanceof JavaResourceBundleReferenceLocation)
            {
                bundleLocations.add(location);
            }
            else
            {
                bundleLocations.add(new JavaResourceBundleReferenceLocation(location, "")); //$NON-NLS-1$
            }
        }
        
        super.addLocations(bundleLocations);
    }
    
    @Override
    public boolean canMerge(IArtifactReference reference)
    {
        // Merging needs the other reference to be of this class and the parent's own rule to hold;
        // the bundle type is not compared here.
        if (reference instanceof JavaResourceBundleReference && super.canMerge(reference) )
        {
            return true;
        }
        return false;
    }

    protected IArtifact createMissingArtifact()
    {
        // Artifact returned for a bundle that could not be located. It has no references and
        // affects no resources, and its add and remove calls do nothing.
        return new IArtifact()
        {

            private static final long serialVersionUID = 1L;
            
            public void addReference(IArtifactReference reference)
            {
                // missing artifact has no references
            }

            public ResourceLocation getLocation()
            {
                // Points at the bundle's Eclipse project with a null range, because no concrete
                // bundle file is known.
                return new ResourceLocation(bundleType.getProject()
                        .getEclipseProject(), null);

            }

            public String getName()
            {
                return bundleType.getBaseName();
            }

            public IArtifact getOwner()
            {
                
                // The owner is the project's resource artifact, obtained through
                // ensureResourceArtifact on the model held by DependencyModelManager.
                return DependencyModelManager.getInstance().getModel()
                        .ensureResourceArtifact(
                                bundleType.getProject().getEclipseProject());
            }

            public IProject getProject()
            {
                return bundleType.getProject().getEclipseProject();
            }

            public Set<IArtifactReference> getReferences()
            {
                // missing resource has no references
                return Collections.emptySet();
            }

            public String getType()
            {
                return "missing"; //$NON-NLS-1$
            }

            public boolean isMissing()
            {
                return true;
            }

            public void removeReferences(String collectorID, ITransactionContext txContext)
            {
                // missing artifact has no references
            }

            public void removeReferences()
            {
                // missing artifact has no references
            }

            public IResource[] getAffectedResources()
            {
                return new IResource[0];
            }
            
            
            
        };
        
    }
    
    public String getName()
    {
        return bundleType.getBaseName();
    }

    public String getType()
    {
        return "bundle"; //$NON-NLS-1$
    }

    @SuppressWarnings("synthetic-access")
    public boolean isMissing()
    {
        
        // The locator runs a full lookup on every call and caches nothing, so the answer can
        // change as the workspace or the bundle type changes.
        if (getLocator().locateArtifact() == null)
            return true;
        
        return false;
    }

    /**
     * Finds the bundle artifact for a bundle type as seen from one file. It is serialized by hand
     * because the file has to go through SerializationUtil.
     */
    private static final class BundleResourceArtifactLocator
            implements
                IArtifactLocator, Serializable
    {
        private static final long serialVersionUID = 1L;

        private final JavaResourceBundleDataType bundleType;

        private final IFile file;

        /**
         * @param bundleType The bundle type
         * @param file The file providing the context for the bundle lookup
         */
        public BundleResourceArtifactLocator(final JavaResourceBundleDataType bundleType, final IFile file)
        {
            this.bundleType = bundleType;
            this.file = file;
        }

        public IArtifact locateArtifact()
        {
            // The lookup context is built only from the referencing file; no offset within it is
            // used.
            IModelContext modelContext = new FilePositionContext(file);
        	
			IBundleResource bundleResource = bundleType
			        .getBundleResource(modelContext);
			// Lookup order: the bundle's underlying workspace resource comes first, then its
			// best-match URL. If there is no bundle resource, or neither of those exists, the
			// result is null.
			if (bundleResource != null) {
				IResource underlyingBundleResource = bundleResource
				        .getUnderlyingResource();

				if (underlyingBundleResource != null) {
					return DependencyModelManager.getInstance().getModel()
					        .ensureResourceArtifact(underlyingBundleResource);
				} else {
					URL bestMatch = bundleResource.getBestMatchURL();
					if (bestMatch != null) {
						return new URLArtifact(bestMatch);
					}
				}
			}
            return null;
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public boolean equals(final Object other)
        {
            if (other instanceof BundleResourceArtifactLocator)
            {
                // Equality looks only at bundleType; file is ignored. Locators for the same bundle
                // from two different files therefore compare equal.
                return this.bundleType == null? ((BundleResourceArtifactLocator)other).bundleType == null : this.bundleType.equals(((BundleResourceArtifactLocator)(other)).bundleType);
            }
            return false;
        }
        
        @SuppressWarnings("synthetic-access")
        @Override
        public int hashCode()
        {
            // Hashes on bundleType alone, in line with equals.
            return this.bundleType.hashCode();
        }
        
        @SuppressWarnings("synthetic-access")
        private void writeObject(final ObjectOutputStream out) throws IOException
        {
            // bundleType is written as an object, then the file is written through
            // SerializationUtil. readObject must read the two values in exactly this order.
            out.writeObject(this.bundleType);
            final SerializationUtil su = SerializationUtil.forOutput(out);
            su.writeResource(this.file);
        }

        @SuppressWarnings({"synthetic-access", "unused"})
        private void readObject(final ObjectInputStream in) throws IOException,
                ClassNotFoundException, IllegalArgumentException,
                IllegalAccessException
        {
            // The fields are final, so they are set by name through SerializationUtil after
            // reading, in the same order writeObject used. The strings "bundleType" and "file"
            // must match the field names; renaming a field breaks deserialization.
            final SerializationUtil su = SerializationUtil.forInput(in);
            su.readFinalFieldFromStream(this, "bundleType", JavaResourceBundleDataType.class); //$NON-NLS-1$
            su.readFinalFileFromStream(this, "file"); //$NON-NLS-1$
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("bundle-resource-locator["); //$NON-NLS-1$
            sb.append(this.bundleType == null ? "null" : this.bundleType.toString()); //$NON-NLS-1$
            sb.append(":"); //$NON-NLS-1$
            sb.append(this.file == null ? "null" : this.file.toString()); //$NON-NLS-1$
            sb.append("]"); //$NON-NLS-1$
            return sb.toString();
        }
    }

}
