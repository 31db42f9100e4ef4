package oracle.eclipse.tools.webtier.javawebapp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.eclipse.tools.application.common.services.appservices.IAppLocalizer;
import oracle.eclipse.tools.application.common.services.appservices.IAppLocalizer.AppLocalizationChangeEvent;
import oracle.eclipse.tools.application.common.services.appservices.IBundleResource;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.webtier.javawebapp.app.JavaWebAppLocalizerService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The extension's localizer finds, resolves and watches the project's .properties bundles.
 */
public class JavaWebAppLocalizerTest
{
    private IProject project;

    private IAppLocalizer localizer;

    private final List<IFile> files = new ArrayList<IFile>();

    @Before
    public void setUp() throws Exception
    {
        project = TestProjects.javaProject( "localizer" );
        for ( String name : new String[] { "messages", "messages_de", "messages_de_CH" } )
        {
            files.add( TestProjects.file( project, "src/com/acme/" + name + ".properties", "k=" + name ) );
        }
        TestProjects.libraryJar( project, "lib/other.jar", "other.properties", "k=v" );
        localizer = new JavaWebAppLocalizerService( new Project( project ) );
    }

    @After
    public void tearDown() throws Exception
    {
        localizer.dispose();
        project.delete( true, true, null );
    }

    @Test
    public void findsAndResolvesBundlesInSourceFoldersAndJars() throws Exception
    {
        assertEquals( Set.of( "com.acme.messages" ), localizer.getAllBaseNames() );
        assertEquals( Set.of( "com.acme.messages", "other" ), localizer.getAllBaseNames( true ) );
        assertEquals( Set.of( Locale.ROOT, Locale.GERMAN, new Locale( "de", "CH" ) ),
                new HashSet<Locale>( localizer.getAvailableLocales( "com.acme.messages" ) ) );
        assertEquals( new HashSet<IFile>( files ), new HashSet<IFile>( localizer.getBundleFiles( "com.acme.messages" ) ) );

        IBundleResource de = localizer.resolveBundle( "com.acme.messages", new Locale( "de", "AT" ) );
        assertEquals( files.get( 1 ), de.getUnderlyingResource() );
        IBundleResource other = localizer.resolveBundle( "other", Locale.FRENCH );
        assertNull( other.getUnderlyingResource() );
        assertEquals( "jar", other.getBestMatchURL().getProtocol() );
        assertEquals( "k=v", new String( other.getBestMatchURL().openStream().readAllBytes() ) );
    }

    @Test
    public void tellsListenersOfAddedAndRemovedBundles() throws Exception
    {
        List<AppLocalizationChangeEvent> events = new ArrayList<AppLocalizationChangeEvent>();
        localizer.addListener( events::add );
        IFile fr = TestProjects.file( project, "src/com/acme/messages_fr.properties", "k=fr" );
        assertEquals( 1, events.size() );
        assertTrue( localizer.getAvailableLocales( "com.acme.messages" ).contains( Locale.FRENCH ) );
        fr.delete( true, null );
        assertEquals( 2, events.size() );
        assertEquals( Arrays.asList( fr, fr ), Arrays.asList( events.get( 0 ).getFileEvent().getFile(), events.get( 1 ).getFileEvent().getFile() ) );
    }
}
