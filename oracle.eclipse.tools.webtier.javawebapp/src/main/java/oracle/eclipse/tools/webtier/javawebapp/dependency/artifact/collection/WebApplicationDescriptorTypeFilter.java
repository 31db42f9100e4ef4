/*
 * Content-type filter that accepts the web deployment descriptor content types for J2EE, Java EE 5
 * and Java EE 6. A single shared instance is reached through getInstance. The type set is also
 * public and unmodifiable, so other code can reuse it.
 */
package oracle.eclipse.tools.webtier.javawebapp.dependency.artifact.collection;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.eclipse.tools.common.services.dependency.artifact.collection.ContentTypeCollectionFilter;

/**
 * WebApplicationDescriptorTypeFilter
 * 
 */
public class WebApplicationDescriptorTypeFilter
    extends ContentTypeCollectionFilter
{

    private static final String J2EE_WEB_XML_CONTENT_TYPE_ID = "org.eclipse.jst.j2ee.webDD"; //$NON-NLS-1$
    private static final String JEE5_WEB_XML_CONTENT_TYPE_ID = "org.eclipse.jst.jee.ee5webDD"; //$NON-NLS-1$
    private static final String JEE6_WEB_XML_CONTENT_TYPE_ID = "org.eclipse.jst.jee.ee6webDD"; //$NON-NLS-1$
    
    /**
     * The web xml content types.
     */
    public static final Set<String> WEB_XML_CONTENT_TYPES;
    
    static {
        // A capacity of 3 with load factor 1.0 holds the three IDs without rehashing. Insertion
        // order is kept, and the unmodifiable wrapper stops callers from changing the public set.
        final Set<String> types = new LinkedHashSet<String>(3, 1.0f);
        types.add(J2EE_WEB_XML_CONTENT_TYPE_ID);
        types.add(JEE5_WEB_XML_CONTENT_TYPE_ID);
        types.add(JEE6_WEB_XML_CONTENT_TYPE_ID);
        WEB_XML_CONTENT_TYPES = Collections.unmodifiableSet(types);
    }
    
    /**
     * Web Xml type filter instance
     */
    private static final WebApplicationDescriptorTypeFilter sINSTANCE = new WebApplicationDescriptorTypeFilter();

    /**
     * In use through the factory method
     */
    private WebApplicationDescriptorTypeFilter()
    {
        // Static initializers run in textual order, so WEB_XML_CONTENT_TYPES is already set when
        // sINSTANCE is built below it. Moving the sINSTANCE declaration above the static block
        // would pass null here.
        super(WEB_XML_CONTENT_TYPES);
    }

    /**
     * @return singleton instance
     */
    public static final WebApplicationDescriptorTypeFilter getInstance()
    {
        return sINSTANCE;
    }
}
