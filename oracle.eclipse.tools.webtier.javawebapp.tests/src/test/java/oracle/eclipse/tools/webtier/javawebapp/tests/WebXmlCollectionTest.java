/*
 * Tests how web.xml references are collected into the dependency model. The host's registered
 * collector stores its references under type WEB, and a JavaEE collector built in the test stores
 * its own under type JEE, both for the same web.xml artifact. Each reference is reduced to its
 * type and target path and sorted, so that comparisons ignore order. After the web.xml changes,
 * each collector's references must show the new target, and both sets must still be present.
 */
package oracle.eclipse.tools.webtier.javawebapp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javawebapp.stubs.host.Collectors;
import oracle.eclipse.tools.common.services.dependency.artifact.AbstractArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.webtier.javawebapp.dependency.artifact.collection.WebApplicationDescriptorTypeFilter;
import oracle.eclipse.tools.webtier.javawebapp.dependency.artifact.collection.javaee.JavaEEWebApplicationCollector.JavaEEWebApplicationCollectorBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.Test;

/**
 * The registered web.xml collector and the JavaEE collector record what a web.xml points to.
 */
public class WebXmlCollectionTest
{
    /**
     * The web.xml has five targets that get collected: the servlet jsp-file, the error-page
     * location, the taglib location, the prelude and the coda. The coda is padded with spaces but
     * expected trimmed, and /hidden.jsp under login-config is not expected among the references.
     */
    private static final String WEB_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\">\n"
            + " <servlet><servlet-name>s</servlet-name><jsp-file>/s.jsp</jsp-file></servlet>\n"
            + " <error-page><error-code>404</error-code><location>/error.jsp</location></error-page>\n"
            + " <jsp-config>\n"
            + "  <taglib><taglib-uri>t</taglib-uri><taglib-location>/WEB-INF/t.tld</taglib-location></taglib>\n"
            + "  <jsp-property-group><url-pattern>*.jsp</url-pattern>\n"
            + "   <include-prelude>/pre.jspf</include-prelude><include-coda> /coda.jspf </include-coda>\n"
            + "  </jsp-property-group>\n"
            + " </jsp-config>\n"
            + " <login-config><location>/hidden.jsp</location></login-config>\n"
            + "</web-app>\n";

    private static final String WEB_XML_PATH = "WebContent/WEB-INF/web.xml";

    /**
     * Puts the facets pair and the web.xml pair first, so every project is a jst.web 3.0 project
     * that already has this descriptor; files are further path/content pairs.
     */
    private static IProject webProject( String name, String... files ) throws Exception
    {
        String[] all = new String[files.length + 4];
        System.arraycopy( new String[] { TestProjects.FACETS, TestProjects.webFacet( "3.0" ), WEB_XML_PATH, WEB_XML }, 0, all, 0, 4 );
        System.arraycopy( files, 0, all, 4, files.length );
        return TestProjects.create( name, TestProjects.JRE, all );
    }

    @Test
    public void hostCollectsTheFiveReferencesOfAWebXml() throws Exception
    {
        // other.xml has a web-app root but is not at WEB-INF/web.xml, and the type filter rejects
        // it further down.
        IProject project = webProject( "webxml1", "WebContent/WEB-INF/other.xml", "<web-app version=\"3.0\"/>" );
        IFile webXml = project.getFile( WEB_XML_PATH );
        IFile other = project.getFile( "WebContent/WEB-INF/other.xml" );
        assertEquals( expected( project, "WEB", "/s.jsp", "/error.jsp", "/WEB-INF/t.tld", "/pre.jspf", "/coda.jspf" ),
                references( webXml ) );
        assertTrue( WebApplicationDescriptorTypeFilter.getInstance().match( () -> webXml ) );
        assertFalse( WebApplicationDescriptorTypeFilter.getInstance().match( () -> other ) );
    }

    @Test
    public void afterAChangeEachCollectorReplacesOnlyItsOwnReferences() throws Exception
    {
        IProject project = webProject( "webxml2" );
        IFile webXml = project.getFile( WEB_XML_PATH );
        // The collector gets the id JEE, so its references are told apart from those of the host's
        // collector, which uses WEB.
        JavaEEWebApplicationCollectorBuilder builder =
                new JavaEEWebApplicationCollectorBuilder().setCollectorID( "JEE" ).setContext( Collectors.context() );
        try
        {
            // build needs a web.xml file; without one it throws IllegalStateException and the test
            // passes only through the catch.
            builder.build();
            fail( "built without web.xml" );
        }
        catch ( IllegalStateException e )
        {
            // expected
        }
        // The builder keeps its settings, so it is built again after the change.
        builder.setWebXmlFile( webXml ).build().collect( null );
        // Rewriting web.xml lets the host's collector run again, while the JEE collector runs only
        // when collect is called by hand.
        TestProjects.write( project, WEB_XML_PATH, WEB_XML.replace( "/error.jsp", "/error2.jsp" ) );
        TestProjects.waitForHost();
        builder.build().collect( null );

        // Both sets name /error2.jsp and not /error.jsp. Neither collector leaves an old target
        // behind, and neither removes the references the other one made.
        List<String> expected =
                expected( project, "WEB", "/s.jsp", "/error2.jsp", "/WEB-INF/t.tld", "/pre.jspf", "/coda.jspf" );
        expected.addAll( expected( project, "JEE", "/s.jsp", "/error2.jsp", "/WEB-INF/t.tld", "/pre.jspf", "/coda.jspf" ) );
        // Sorting the combined list matches the order in which references sorts its result.
        Collections.sort( expected );
        assertEquals( expected, references( webXml ) );
    }

    private static List<String> expected( IProject project, String type, String... paths )
    {
        List<String> list = new ArrayList<String>();
        for ( String path : paths )
        {
            // For example, project webxml1, type WEB and path /s.jsp give the entry WEB
            // /webxml1/WebContent/s.jsp.
            list.add( type + " " + project.getFile( "WebContent" + path ).getFullPath() );
        }
        Collections.sort( list );
        return list;
    }

    /**
     * @return "type target" of each reference the web.xml artifact holds, sorted
     */
    private static List<String> references( IFile webXml )
    {
        List<String> list = new ArrayList<String>();
        for ( IArtifactReference reference : DependencyModelManager.getInstance().getModel()
                .ensureResourceArtifact( webXml ).getReferences() )
        {
            // The cast reaches the locator that resolves each reference to its target resource,
            // and the target's full path is put next to the reference's type.
            list.add( reference.getType() + " " + ( (AbstractArtifactReference) reference ).getLocator()
                    .locateArtifact().getLocation().getResource().getFullPath() );
        }
        Collections.sort( list );
        return list;
    }
}
