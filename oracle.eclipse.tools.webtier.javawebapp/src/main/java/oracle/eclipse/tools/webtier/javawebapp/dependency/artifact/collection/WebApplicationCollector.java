/*
 * Records the references that a web application deployment descriptor makes to other resources.
 * The expected call order starts with startCollecting, which stores the shared context. Then, for
 * each resource, beginResource clears this collector's earlier results and obtains an artifact,
 * the DOM walk calls the visit methods, and endResource clears the per-file state. The document is
 * only descended when an artifact exists. Container elements return true so the walk reaches their
 * children, and listed leaf elements create resource references from their content. match limits
 * the collector to web.xml content types through the filter singleton, and getDependentResources
 * reports no dependents.
 */
package oracle.eclipse.tools.webtier.javawebapp.dependency.artifact.collection;

import java.util.Collections;
import java.util.Set;

import oracle.eclipse.tools.application.common.services.collection.IStructuredDocumentCollectionContext;
import oracle.eclipse.tools.application.common.services.collection.IStructuredDocumentResourceCollectionContext;
import oracle.eclipse.tools.application.common.services.collection.IStructuredModelCollectionVisitor;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.collection.IResourceCollectionContext;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * WebApplicationCollector
 * 
 */
public class WebApplicationCollector
    implements
        IStructuredModelCollectionVisitor
{

    private static final String WEB_APP_ELEMENT_NAME = "web-app"; //$NON-NLS-1$
    
    private static final String SERVLET_ELEMENT_NAME = "servlet"; //$NON-NLS-1$
    
    private static final String JSP_FILE_ELEMENT_NAME = "jsp-file"; //$NON-NLS-1$

    private static final String JSP_CONFIG_ELEMENT_NAME = "jsp-config"; //$NON-NLS-1$

    private static final String TAGLIB_ELEMENT_NAME = "taglib"; //$NON-NLS-1$

    private static final String TAGLIB_LOCATION_ELEMENT_NAME = "taglib-location"; //$NON-NLS-1$

    private static final String JSP_PROPERTY_GROUP_ELEMENT_NAME = "jsp-property-group"; //$NON-NLS-1$

    private static final String INCLUDE_CODA_ELEMENT_NAME = "include-coda"; //$NON-NLS-1$

    private static final String INCLUDE_PRELUDE_ELEMENT_NAME = "include-prelude"; //$NON-NLS-1$

    private static final String ERROR_PAGE_ELEMENT_NAME = "error-page"; //$NON-NLS-1$

    private static final String LOCATION_ELEMENT_NAME = "location"; //$NON-NLS-1$

    /**
     * Collection context
     */
    IStructuredDocumentCollectionContext structuredContext = null;
    
    /**
     * Indicates whether or not the current resource is a web xml resource
     */
    private boolean isWebXml = false;
    
    /**
     * Artifact for current web xml file.
     */
    private IArtifact webXmlArtifact = null;

    /*
     * (non-Javadoc)
     * 
     * @see oracle.eclipse.tools.application.common.services.collection.IStructuredModelCollectionVisitor#beginResource(oracle.eclipse.tools.application.common.services.collection.IStructuredDocumentResourceCollectionContext, org.eclipse.core.runtime.IProgressMonitor)
     */
    @SuppressWarnings("unused")
    public void beginResource(
            final IStructuredDocumentResourceCollectionContext resourceContext,
            final IProgressMonitor monitor)
    {
        
        // When canceled, this returns before the reset, so earlier results and the previous
        // per-file fields are left as they were.
        if (monitor != null && monitor.isCanceled())
        {
            return;
        }
        
        // Uses the same ID ("WEB") that tags new references, so only this collector's earlier
        // results for the resource are cleared.
        resourceContext.resetCollection(getID());
        
        // create artifact for the current file.
        
        webXmlArtifact = structuredContext.ensureResourceArtifact(resourceContext.getResource());
        // The flag only means an artifact was obtained; whether the file is actually a web.xml is
        // decided earlier, by match.
        isWebXml = webXmlArtifact != null;
        
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see oracle.eclipse.tools.application.common.services.collection.IStructuredModelCollectionVisitor#endResource(oracle.eclipse.tools.application.common.services.collection.IStructuredDocumentResourceCollectionContext, org.eclipse.core.runtime.IProgressMonitor)
     */
    @SuppressWarnings("unused")
    public void endResource(
            final IStructuredDocumentResourceCollectionContext resourceContext,
            final IProgressMonitor monitor)
    {
        // Clear state for the file.
        isWebXml = false;
        webXmlArtifact = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.eclipse.tools.application.common.services.collection.IStructuredModelCollectionVisitor#getID()
     */
    public String getID()
    {
        // The same value tags created references and selects what resetCollection clears, so the
        // two must stay in step.
        return "WEB"; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.eclipse.tools.application.common.services.collection.IStructuredModelCollectionVisitor#startCollecting(oracle.eclipse.tools.application.common.services.collection.IStructuredDocumentCollectionContext, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void startCollecting(
            final IStructuredDocumentCollectionContext context,
            final IProgressMonitor monitor)
    {
        this.structuredContext = context;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.eclipse.tools.application.common.services.collection.IStructuredModelCollectionVisitor#stopCollecting(org.eclipse.core.runtime.IProgressMonitor)
     */
    public IStatus stopCollecting(final IProgressMonitor monitor)
    {
        return Status.OK_STATUS;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.wst.xml.core.internal.provisional.document.IDOMVisitor#visit(org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode)
     */
    public boolean visit(IDOMNode node)
    {
        // Generic nodes such as text or comments never lead to further descent.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.wst.xml.core.internal.provisional.document.IDOMVisitor#visit(org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement)
     */
    public boolean visit(IDOMElement element)
    {
        // A null element gives a null name, which matches none of the constants, so the method
        // returns false.
        String nodeName = element == null ? null : element.getNodeName();

        // These containers lead to the leaves below. For example, in web-app > jsp-config >
        // jsp-property-group > include-prelude, the first three return true and include-prelude
        // records a reference. Any element not listed here, and its whole subtree, is skipped.
        if (SERVLET_ELEMENT_NAME.equals(nodeName)
                || JSP_CONFIG_ELEMENT_NAME.equals(nodeName)
                || ERROR_PAGE_ELEMENT_NAME.equals(nodeName)
                || TAGLIB_ELEMENT_NAME.equals(nodeName)
                || JSP_PROPERTY_GROUP_ELEMENT_NAME.equals(nodeName)
                || WEB_APP_ELEMENT_NAME.equals(nodeName))
        {
            return true;
        }
        if (JSP_FILE_ELEMENT_NAME.equals(nodeName) || 
            LOCATION_ELEMENT_NAME.equals(nodeName) || 
            TAGLIB_LOCATION_ELEMENT_NAME.equals(nodeName) || 
            INCLUDE_CODA_ELEMENT_NAME.equals(nodeName) || 
            INCLUDE_PRELUDE_ELEMENT_NAME.equals(nodeName))
        {
            // Leaf elements record a reference built from the element itself, owned by the current
            // file's artifact, and return false because they have no children worth visiting.
            this.structuredContext.createResourceReferenceFromElement(
                    this.webXmlArtifact, element, false, this.getID());
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.wst.xml.core.internal.provisional.document.IDOMVisitor#visit(org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument)
     */
    public boolean visit(IDOMDocument document)
    {
        // When no artifact was obtained for the file, returning false skips the entire tree.
        return isWebXml;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.wst.xml.core.internal.provisional.document.IDOMVisitor#visit(org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr)
     */
    public boolean visit(IDOMAttr attribute)
    {
        // Attributes are never inspected; all references come from element content.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.eclipse.tools.common.services.dependency.artifact.collection.IResourceCollectionFilter#match(oracle.eclipse.tools.common.services.dependency.artifact.collection.IResourceCollectionContext)
     */
    public boolean match(IResourceCollectionContext context)
    {
        // Accepts a resource only when the shared filter matches one of the web.xml content types.
        return WebApplicationDescriptorTypeFilter.getInstance().match(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.eclipse.tools.common.services.dependency.artifact.collection.IResourceDependencyFinder#getDependentResources(java.util.Set, org.eclipse.core.runtime.IProgressMonitor)
     */
    @SuppressWarnings("unused")
    public final Set<IResource> getDependentResources(
            final Set<IResource> changedResources,
            final IProgressMonitor monitor)
    {
        // Always the same empty set, so no other resource is reported as needing re-collection
        // when resources change.
        return Collections.emptySet();
    }
    
}
