package oracle.eclipse.tools.webtier.javawebapp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.eclipse.tools.application.common.services.appservices.IAppLocalizer;
import oracle.eclipse.tools.application.common.services.appservices.IAppLocalizer.AppLocalizationChangeEvent;
import oracle.eclipse.tools.application.common.services.appservices.IBundleResource;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.IAppService;
import oracle.eclipse.tools.common.services.project.technology.AbstractTechnologyExtension;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyDescriptor;
import oracle.eclipse.tools.webtier.common.services.webapp.Localizer;
import oracle.eclipse.tools.webtier.javawebapp.app.AbstractJavaAppLocalizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.After;
import org.junit.Test;

/**
 * The extension's localizer finds, resolves and watches the project's .properties bundles.
 */
public class JavaWebAppLocalizerTest
{
    private static final String MESSAGES = "com.acme.messages"; //$NON-NLS-1$

    private IProject project;

    /**
     * A web project with com.acme.messages (root, de, de_CH) in src and other.properties in lib/other.jar,
     * and the localizing technologies if asked.
     */
    private IAppLocalizer localizer(final boolean localizing) throws Exception
    {
        final String facets = TestProjects.webFacet("3.0").replace("</", //$NON-NLS-1$ //$NON-NLS-2$
                localizing ? "<installed facet=\"javawebapp.tests.localizing\" version=\"1.0\"/></" : "</"); //$NON-NLS-1$ //$NON-NLS-2$
        project = TestProjects.create("localizer", TestProjects.JRE, TestProjects.FACETS, facets, //$NON-NLS-1$
                "src/com/acme/messages.properties", "k=root", "src/com/acme/messages_de.properties", "k=de", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "src/com/acme/messages_de_CH.properties", "k=de_CH", "lib", null, ".classpath", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "<classpath><classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"lib\" path=\"lib/other.jar\"/>" //$NON-NLS-1$
                        + "<classpathentry kind=\"output\" path=\"bin\"/></classpath>"); //$NON-NLS-1$
        TestProjects.jar(project, "lib/other.jar", "other.properties", "k=other"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return (IAppLocalizer) TestProjects.webApp(project);
    }

    private IFile messages(final String suffix)
    {
        return project.getFile("src/com/acme/messages" + suffix + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @After
    public void tearDown() throws Exception
    {
        project.delete(true, true, null);
    }

    @Test
    public void findsAndResolvesTheBundlesOfSourceFoldersAndJars() throws Exception
    {
        final IAppLocalizer localizer = localizer(false);
        assertEquals(Set.of(MESSAGES), localizer.getAllBaseNames());
        assertEquals(Set.of(MESSAGES, "other"), localizer.getAllBaseNames(true)); //$NON-NLS-1$
        assertEquals(Set.of(Locale.ROOT, Locale.GERMAN, new Locale("de", "CH")), //$NON-NLS-1$ //$NON-NLS-2$
                new HashSet<Locale>(localizer.getAvailableLocales(MESSAGES)));
        assertEquals(Set.of(messages(""), messages("_de"), messages("_de_CH")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                new HashSet<IFile>(localizer.getBundleFiles(MESSAGES)));
        assertEquals(messages("_de"), localizer.resolveBundle(MESSAGES, new Locale("de", "AT")).getUnderlyingResource()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        final IBundleResource other = localizer.resolveBundle("other", Locale.FRENCH); //$NON-NLS-1$
        assertNull(other.getUnderlyingResource());
        assertEquals("jar", other.getBestMatchURL().getProtocol()); //$NON-NLS-1$
        assertEquals("k=other", new String(other.getBestMatchURL().openStream().readAllBytes())); //$NON-NLS-1$
        assertNull(localizer.resolveLocale(List.of(Locale.GERMAN)));
    }

    @Test
    public void tellsItsListenersOfAddedAndRemovedBundles() throws Exception
    {
        final IAppLocalizer localizer = localizer(false);
        final List<IFile> told = new ArrayList<IFile>();
        localizer.addListener((AppLocalizationChangeEvent event) -> told.add(event.getFileEvent().getFile()));
        TestProjects.write(project, "src/com/acme/messages_fr.properties", "k=fr"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(List.of(messages("_fr")), told); //$NON-NLS-1$
        messages("_fr").delete(true, null); //$NON-NLS-1$
        assertEquals(List.of(messages("_fr"), messages("_fr")), told); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void resolvesLocalesThroughTheOtherTechnologiesInTheirOrder() throws Exception
    {
        assertEquals(Locale.GERMAN, localizer(true).resolveLocale(List.of(Locale.GERMAN, Locale.FRENCH)));
    }

    /**
     * A technology whose localizer answers the first (technology javawebapp.tests.before, asked first)
     * or the last preferred locale.
     */
    public static final class LocalizingTechnology extends AbstractTechnologyExtension
    {
        private final IAppLocalizer localizer;

        public LocalizingTechnology(final Project project, final ITechnologyDescriptor descriptor)
        {
            super(project, descriptor);
            final boolean before = descriptor.getId().endsWith("before"); //$NON-NLS-1$
            localizer = new AbstractJavaAppLocalizer(descriptor, new Localizer()
            {
                @Override
                public Locale resolveLocale(final List<Locale> preferred)
                {
                    return preferred.get(before ? 0 : preferred.size() - 1);
                }

                @Override
                public String getDefaultBaseName()
                {
                    return null;
                }
            })
            {
                @Override
                public int compareTo(final IAppLocalizer other)
                {
                    return before ? useMeBefore() : useMeAfter();
                }
            };
        }

        @Override
        public <T extends IAppService> T getAppService(final Class<T> serviceType)
        {
            return serviceType == IAppLocalizer.class ? serviceType.cast(localizer) : super.getAppService(serviceType);
        }
    }
}
