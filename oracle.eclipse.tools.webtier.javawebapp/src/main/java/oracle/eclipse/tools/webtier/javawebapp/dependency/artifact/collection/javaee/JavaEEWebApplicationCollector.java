package oracle.eclipse.tools.webtier.javawebapp.dependency.artifact.collection.javaee;

import java.io.IOException;

import oracle.eclipse.tools.application.common.services.collection.IStructuredDocumentCollectionContext;
import oracle.eclipse.tools.common.services.dependency.artifact.resource.ResourceArtifact;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.IStructuredXMLModelVisitor;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.IVisitableDOMModel;
import oracle.eclipse.tools.common.services.dependency.structuredmodel.StructuredModelFactory;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.ProgressMonitorUtil;
import oracle.eclipse.tools.webtier.javawebapp.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Element;

/**
 * A collector for JavaEE content in web.xml Includes:
 * <ul>
 * <li>Servlets</li>
 * <li>JSP source files</li>
 * <li>Error page registrations</li>
 * </ul>
 * 
 *
 */
public class JavaEEWebApplicationCollector {

    private static final String WEB_APP_ELEMENT_NAME = "web-app";
    private static final String SERVLET_ELEMENT_NAME = "servlet"; //$NON-NLS-1$
    private static final String JSP_FILE_ELEMENT_NAME = "jsp-file"; //$NON-NLS-1$
    private static final String WEB_APP_VERSION_NAME = "version";
    // JSP conventions
    private static final String JSP_CONFIG_ELEMENT_NAME = "jsp-config"; //$NON-NLS-1$
    private static final String TAGLIB_ELEMENT_NAME = "taglib"; //$NON-NLS-1$
    private static final String TAGLIB_LOCATION_ELEMENT_NAME = "taglib-location"; //$NON-NLS-1$
    private static final String JSP_PROPERTY_GROUP_ELEMENT_NAME = "jsp-property-group"; //$NON-NLS-1$
    private static final String INCLUDE_CODA_ELEMENT_NAME = "include-coda"; //$NON-NLS-1$
    private static final String INCLUDE_PRELUDE_ELEMENT_NAME = "include-prelude"; //$NON-NLS-1$
    // ErrorPage convention
    private static final String ERROR_PAGE_ELEMENT_NAME = "error-page"; //$NON-NLS-1$
    private static final String LOCATION_ELEMENT_NAME = "location"; //$NON-NLS-1$

    /**
     * To use the builder: 1. call #setCollectorID, #setContext and #setWebXmlFile 2. call #build to create the collector 3. call collect to gather the contents
     */
    public static class JavaEEWebApplicationCollectorBuilder {
        /**
         * This stays null until the matching setter is called, and build rejects any value still
         * null.
         */
        private String collectorID = null;
        private IStructuredDocumentCollectionContext context = null;
        private IFile webXml = null;

        public JavaEEWebApplicationCollectorBuilder setCollectorID(String collectorID) {
            this.collectorID = collectorID;
            return this;
        }

        public JavaEEWebApplicationCollectorBuilder setContext(IStructuredDocumentCollectionContext context) {
            this.context = context;
            return this;
        }

        public JavaEEWebApplicationCollectorBuilder setWebXmlFile(IFile webXml) {
            this.webXml = webXml;
            return this;
        }

        public JavaEEWebApplicationCollector build() {
            // All three values are required, so a missing setter call surfaces here rather than
            // during collect.
            if (collectorID == null || context == null || webXml == null) {
                throw new IllegalStateException("collectorID, context and webXml setters must be called with non-null args.");
            }

            return new JavaEEWebApplicationCollector(webXml, context, collectorID);
        }
    }

    private final String collectorID;
    private final IStructuredDocumentCollectionContext context;
    private final IFile webXml;

    // use the Builder to create instances of this class
    private JavaEEWebApplicationCollector(IFile webXml, IStructuredDocumentCollectionContext context, String collectorID) {
        this.webXml = webXml;
        this.context = context;
        this.collectorID = collectorID;
    }

    /**
     * Collect the data from the web.xml.
     * 
     * @param monitor
     */
    public void collect(IProgressMonitor monitor) {
        IVisitableDOMModel domModel = null;
        try {
            ProgressMonitorUtil.beginTask(monitor, "Collect JavaEE Artifacts for web.xml", 5); //$NON-NLS-1$

            // Put the deployment descriptor in a 'reset' state
            ResourceArtifact webXmlArtifact = context.ensureResourceArtifact(webXml);
            // Earlier results for this collector ID are cleared before visiting, so a re-run
            // replaces rather than adds to them. The reset also happens when the model can't be
            // loaded.
            context.resetCollection(webXmlArtifact, collectorID);

            // Load the DD model for reading.
            domModel = StructuredModelFactory.getVisitableModelForRead(webXml);
            // A null model leaves the artifact in its reset state with no references.
            if (domModel != null) {
                // Visit the tree to collect its references.
                domModel.accept(new Visitor(context, webXmlArtifact));
            }

        } catch (CoreException ce) {
            // A failed load is logged, not rethrown. The artifact stays in its reset state with no
            // references.
            LoggingService.logException(Activator.PLUGIN_ID, ce);
            return;
        } catch (IOException ioe) {
            LoggingService.logException(Activator.PLUGIN_ID, ioe);
            return;
        } finally {
            // This runs on success and after the logged exceptions alike, so the read model is
            // released once it has been obtained.
            if (domModel != null) {
                try {
                    domModel.dispose();
                } catch (IllegalStateException e) {
                    // This is ok. Model was already disposed.
                }
            }

            // This is reached on every path, including the early returns in the catch blocks.
            ProgressMonitorUtil.done(monitor);
        }
    }

    /**
     * This is an inner class so it can tag each reference with the outer collector's ID.
     */
    private class Visitor implements IStructuredXMLModelVisitor {
        private final ResourceArtifact webXmlArtifact;
        private final IStructuredDocumentCollectionContext sdContext;

        public Visitor(IStructuredDocumentCollectionContext context, ResourceArtifact webXmlArtifact) {
            sdContext = context;
            this.webXmlArtifact = webXmlArtifact;
        }

        @Override
        public boolean visit(IDOMElement element) {
            String nodeName = element == null ? null : element.getNodeName();
            // Container elements return true so the visitor descends to the reference-bearing
            // children they hold.
            if (//
            SERVLET_ELEMENT_NAME.equals(nodeName) ||//
            JSP_CONFIG_ELEMENT_NAME.equals(nodeName) || //
            ERROR_PAGE_ELEMENT_NAME.equals(nodeName) ||//
            TAGLIB_ELEMENT_NAME.equals(nodeName) ||//
            JSP_PROPERTY_GROUP_ELEMENT_NAME.equals(nodeName)//
            ) {
                // continue if these elements are found
                return true;
            } else if (//
            JSP_FILE_ELEMENT_NAME.equals(nodeName) ||//
            LOCATION_ELEMENT_NAME.equals(nodeName) ||//
            TAGLIB_LOCATION_ELEMENT_NAME.equals(nodeName) ||//
            INCLUDE_CODA_ELEMENT_NAME.equals(nodeName) ||//
            INCLUDE_PRELUDE_ELEMENT_NAME.equals(nodeName)) {

                // Track the resource reference
                sdContext.createResourceReferenceFromElement(webXmlArtifact, element, //
                        false, collectorID);//

                // Since there's no reason to keep iterating the tree below a resource reference,
                // we won't continue.
                return false;
            } else if (WEB_APP_ELEMENT_NAME.equals(nodeName)) {
                // TODO: the version is currently unused. Determine if we want this in the model
                @SuppressWarnings("unused")
                Float version = getWebAppVersion(element);

                // Continue on to the rest of the elements
                return true;
            }

            // Any other element stops descent. A listed child is reached only through the web-app
            // root and the container elements above. Under an unlisted parent it is never seen.
            return false;
        }

        @Override
        public boolean visit(IDOMNode node) {
            // Other node kinds are not descended into. References are built from the whole
            // element.
            return false;
        }

        @Override
        public boolean visit(IDOMAttr attribute) {
            return false;
        }

        @Override
        public boolean visit(IDOMDocument document) {
            // The document must return true, or traversal never reaches the web-app root element.
            return true;
        }

        private Float getWebAppVersion(Element webAppElement) {
            if (webAppElement.getAttribute(WEB_APP_VERSION_NAME) != null) {
                try {
                    // A value like "3.0" gives 3.0f. Non-numeric text gives null instead of an
                    // exception.
                    return Float.valueOf(webAppElement.getAttribute(WEB_APP_VERSION_NAME));
                } catch (NumberFormatException e) {
                    // Report an error here if it'd be useful
                    return null;
                }
            } else {
                return null;
            }
        }
    }
}
