/*
 * Defines a technology that hands out one TestContext per document, then tests those contexts
 * through document adapters: identity, batched change events, and saving and restoring bundle and
 * locale ranges with LocalizationSerializer. Contexts are cached per document in the technology,
 * so repeated adapter lookups return the same context. The serializer test makes its own contexts
 * in two maps, and an anonymous technology serves them, so it stores from one map and loads into
 * the other.
 */
package oracle.eclipse.tools.webtier.javawebapp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import oracle.eclipse.tools.application.common.services.appservices.IAppLocalizer;
import oracle.eclipse.tools.application.common.services.documentservices.IDocumentLocalizationContext;
import oracle.eclipse.tools.application.common.services.documentservices.IDocumentLocalizationContext.ILocalizationListener;
import oracle.eclipse.tools.application.common.services.documentservices.IDocumentLocalizationContext.LocalizationChange;
import oracle.eclipse.tools.application.common.services.documentservices.IDocumentLocalizationContext.LocalizationChangeEvent;
import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.technology.AbstractTechnologyExtension;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyDescriptor;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;
import oracle.eclipse.tools.common.services.util.SerializationUtil;
import oracle.eclipse.tools.webtier.javawebapp.document.AbstractJavaAppDocumentLocalizationContext;
import oracle.eclipse.tools.webtier.javawebapp.document.LocalizationSerializer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Test;

/**
 * Document localization contexts of another technology (a test subclass), and their save and restore.
 */
public class DocumentLocalizationTest
{
    /**
     * This page path is shared by webProject, the tests and ConvertersTest.
     */
    static final String WEB = "WebContent/index.jsp";

    /** A technology (registered in fragment.xml) offering one test context per document. */
    public static class TestTechnology extends AbstractTechnologyExtension
    {
        /**
         * computeIfAbsent on a ConcurrentHashMap is atomic, so each document gets one context even
         * under concurrent lookups.
         */
        private final Map<IDocument, TestContext> contexts = new ConcurrentHashMap<IDocument, TestContext>();

        public TestTechnology( Project project, ITechnologyDescriptor descriptor )
        {
            super( project, descriptor );
        }

        @Override
        public <T> T getDocumentService( Class<T> serviceType, IDocument document )
        {
            // Only IDocumentLocalizationContext is served. The context's localizer is the
            // project's javawebapp extension, looked up when the context is first created.
            return serviceType != IDocumentLocalizationContext.class ? null : serviceType.cast( contexts.computeIfAbsent(
                    document, doc -> new TestContext( doc, (IAppLocalizer) getProject().getTechnologyExtensionById( "javawebapp" ) ) ) );
        }
    }

    /** A technology's localization context: the bundle in effect is the bundle store's override value. */
    public static class TestContext extends AbstractJavaAppDocumentLocalizationContext
    {
        public TestContext( IDocument doc, IAppLocalizer localizer )
        {
            super( doc, null, localizer );
        }

        @Override
        public String getImplicitBundleName( int offset )
        {
            // The offset is ignored: the same bundle is in effect everywhere in the document.
            return _bundleStore.getOverrideValue();
        }

        @Override
        public int compareTo( IDocumentLocalizationContext other )
        {
            return useMeBefore();
        }
    }

    /**
     * A web project with a web page and the test technologies (localizers and document contexts).
     */
    static IProject webProject( String name ) throws Exception
    {
        // A localizing test facet is inserted before each "</" of the web facet XML, so the
        // project gets both technologies, with a bare web.xml and a bare page.
        return TestProjects.create( name, TestProjects.JRE, TestProjects.FACETS, TestProjects.webFacet( "3.0" ).replace( "</",
                "<installed facet=\"javawebapp.tests.localizing\" version=\"1.0\"/></" ), "WebContent/WEB-INF/web.xml",
                "<web-app/>", WEB, "<html/>" );
    }

    @After
    public void deleteProjects() throws Exception
    {
        for ( IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects() )
        {
            // Only projects with the doc prefix are deleted, so projects that other test classes
            // share are kept.
            if ( project.getName().startsWith( "doc" ) )
            {
                project.delete( true, true, null );
            }
        }
    }

    @Test
    public void webXmlAdaptsToItsTechnologiesServices() throws Exception
    {
        IProject project = webProject( "docWebXml" );
        IDocument doc = project.getFile( "WebContent/WEB-INF/web.xml" ).getAdapter( IDocument.class );
        TestContext ctx = (TestContext) doc.getAdapter( IDocumentLocalizationContext.class );
        assertSame( doc, ctx.getDocument() );
        // The second lookup returns the same context object, served from the technology's
        // per-document cache.
        assertSame( ctx, doc.getAdapter( IDocumentLocalizationContext.class ) );
        assertEquals( Locale.GERMAN, ctx.resolveLocale( 0, List.of( Locale.GERMAN, Locale.FRENCH ) ) );
    }

    @Test
    public void storeChangesAreFiredAsOneEventOnFlush() throws Exception
    {
        IFile page = webProject( "docEvents" ).getFile( WEB );
        IDocument doc = page.getAdapter( IDocument.class );
        TestContext ctx = (TestContext) doc.getAdapter( IDocumentLocalizationContext.class );
        List<LocalizationChangeEvent> events = new ArrayList<LocalizationChangeEvent>();
        ILocalizationListener listener = events::add;
        ctx.addListener( listener );
        // The same listener is added twice, yet one flush gives one event, so a duplicate
        // registration isn't delivered twice.
        ctx.addListener( listener );

        // A flush with nothing queued fires no event.
        ctx.flushQueuedEvents();
        assertTrue( events.isEmpty() );
        // A range update and an override change are only queued; listeners hear nothing until a
        // flush.
        ctx.getBundleRangeStore().update( new TreeMap<Integer, String>( Map.of( 0, "messages" ) ) );
        ctx.getLocaleRangeStore().setOverrideValue( Locale.GERMAN );
        assertTrue( events.isEmpty() );
        ctx.flushQueuedEvents();
        // The second flush finds an empty queue, so the one event holds both changes in the order
        // they were made: the bundle first, then the locale.
        ctx.flushQueuedEvents();

        assertEquals( 1, events.size() );
        assertEquals( page, events.get( 0 ).getDocument().getFile() );
        List<LocalizationChange> changes = events.get( 0 ).getChanges();
        assertEquals( 2, changes.size() );
        assertEquals( LocalizationChange.Type.BUNDLE, changes.get( 0 ).getType() );
        assertEquals( LocalizationChange.Type.LOCALE, changes.get( 1 ).getType() );
        try
        {
            ctx.resolveBundle( 0, "messages", Locale.GERMAN );
            fail();
        }
        catch ( UnsupportedOperationException expected )
        {
        }
    }

    @Test
    public void serializerRestoresRangesIntoFreshContextsOnce() throws Exception
    {
        // A plain project is enough, because the contexts below come from contexts() and not from
        // document adapters.
        IProject project = TestProjects.create( "docSave", TestProjects.JRE, "a.jsp", "a", "b.jsp", "b" );
        // These are two independent sets of contexts for the same two documents: saved is filled
        // and stored, and loaded starts empty and is filled by load.
        Map<IDocument, TestContext> saved = contexts( project ), loaded = contexts( project );
        TestContext a = saved.get( project.getFile( "a.jsp" ).getAdapter( IDocument.class ) );
        // a gets bundle ranges and a locale override, and b gets a bundle override and locale
        // ranges, so ranges and overrides are round-tripped through both stores.
        a.getBundleRangeStore().update( new TreeMap<Integer, String>( Map.of( 0, "messages", 10, "labels" ) ) );
        a.getLocaleRangeStore().setOverrideValue( Locale.FRENCH );
        TestContext b = saved.get( project.getFile( "b.jsp" ).getAdapter( IDocument.class ) );
        b.getBundleRangeStore().setOverrideValue( "other" );
        b.getLocaleRangeStore().update( new TreeMap<Integer, Locale>( Map.of( 5, Locale.GERMAN ) ) );

        List<IDocumentLocalizationContext> list = new ArrayList<IDocumentLocalizationContext>( saved.values() );
        assertTrue( new LocalizationSerializer( project, technology( saved ) ).store( list, 3, 0 ).isOK() );
        LocalizationSerializer serializer = new LocalizationSerializer( project, technology( loaded ) );
        assertTrue( serializer.load( 3 ).isOK() );

        for ( IDocument doc : saved.keySet() )
        {
            TestContext s = saved.get( doc ), l = loaded.get( doc );
            assertEquals( s.getBundleRangeStore().getRanges(), l.getBundleRangeStore().getRanges() );
            assertEquals( s.getBundleRangeStore().getOverrideValue(), l.getBundleRangeStore().getOverrideValue() );
            assertEquals( s.getLocaleRangeStore().getRanges(), l.getLocaleRangeStore().getRanges() );
            assertEquals( s.getLocaleRangeStore().getOverrideValue(), l.getLocaleRangeStore().getOverrideValue() );
        }
        assertFalse( SerializationUtil.getSerializedFile( project, "3.locale_test_1.sjo", false ).exists() );
        // After a successful load the serialized file is gone, so a second load is expected to
        // report a warning: ranges are restored only once.
        assertEquals( IStatus.WARNING, serializer.load( 3 ).getSeverity() );
    }

    private static Map<IDocument, TestContext> contexts( IProject project )
    {
        Map<IDocument, TestContext> map = new HashMap<IDocument, TestContext>();
        for ( String name : new String[] { "a.jsp", "b.jsp" } )
        {
            IDocument doc = project.getFile( name ).getAdapter( IDocument.class );
            // Each context is created directly with a null localizer, apart from any technology of
            // the project.
            map.put( doc, new TestContext( doc, null ) );
        }
        return map;
    }

    private static ITechnologyExtension technology( Map<IDocument, TestContext> contexts )
    {
        return new ITechnologyExtension()
        {
            @Override
            public String getId()
            {
                return "test";
            }

            @Override
            public String getVersion()
            {
                return "1";
            }

            @Override
            public <T> T getDocumentService( Class<T> serviceType, IDocument document )
            {
                // Returns the map's context for a known document and null for any other document.
                return serviceType.cast( contexts.get( document ) );
            }
        };
    }
}
