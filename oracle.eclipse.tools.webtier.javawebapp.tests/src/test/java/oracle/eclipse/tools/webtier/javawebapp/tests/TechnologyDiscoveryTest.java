/*
 * Tests how the host discovers the javawebapp technology extension, working through TestProjects.
 * Each test builds a workspace project in one operation, waits for the host to go idle, and then
 * asks the project's adapter for the extension by the id javawebapp. A faceted project gets its
 * extension and version from the jst.web facet in the facets file, and rewriting that file adds or
 * removes the extension. A bare WEB-INF folder counts only on a project whose JRE container is the
 * VM reporting Java 1.6.
 */
package oracle.eclipse.tools.webtier.javawebapp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javawebapp.stubs.host.Host;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;
import oracle.eclipse.tools.webtier.javawebapp.app.JavaWebAppTechnologyExtension;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

/**
 * The host finds the javawebapp technology by the jst.web facet, or by WEB-INF on an old JVM, and
 * facet and WEB-INF changes reach the discoverer.
 */
public class TechnologyDiscoveryTest
{
    @Test
    public void facetMakesAWebAppAndWebInfChangesNothing() throws Exception
    {
        // The facets file installs jst.web 3.0, and WEB-INF is made as a folder because its
        // content is null, so the project carries both signals at once.
        final IProject faceted = TestProjects.create("faceted", TestProjects.JRE, TestProjects.FACETS, //$NON-NLS-1$
                TestProjects.webFacet("3.0"), "WebContent/WEB-INF", null); //$NON-NLS-1$ //$NON-NLS-2$
        final ITechnologyExtension extension = TestProjects.webApp(faceted);
        assertTrue(extension instanceof JavaWebAppTechnologyExtension);
        assertEquals("3.0", extension.getVersion()); //$NON-NLS-1$
        // Deleting WEB-INF must not disturb a facet-based extension: the next assertSame expects
        // the very same instance back, not merely an equal one.
        faceted.getFolder("WebContent/WEB-INF").delete(true, null); //$NON-NLS-1$
        TestProjects.waitForHost();
        assertSame(extension, TestProjects.webApp(faceted));
        // A project with neither a facets file nor WEB-INF gets no extension.
        assertNull(TestProjects.webApp(TestProjects.create("plain", TestProjects.JRE))); //$NON-NLS-1$
    }

    @Test
    public void facetChangesOfAnOpenProjectMakeAndCloseTheExtension() throws Exception
    {
        // Listing the facets file gives the project the facet nature, but the file installs no
        // facet, so no extension exists yet.
        final IProject project = TestProjects.create("refaceted", TestProjects.JRE, TestProjects.FACETS, //$NON-NLS-1$
                "<faceted-project/>"); //$NON-NLS-1$
        assertNull(TestProjects.webApp(project));
        // write finds the facets file already present and replaces its contents, which the host
        // sees as a change to an open project.
        TestProjects.write(project, TestProjects.FACETS, TestProjects.webFacet("2.5")); //$NON-NLS-1$
        TestProjects.waitForHost();
        assertEquals("2.5", TestProjects.webApp(project).getVersion()); //$NON-NLS-1$
        TestProjects.write(project, TestProjects.FACETS, "<faceted-project/>"); //$NON-NLS-1$
        TestProjects.waitForHost();
        assertNull(TestProjects.webApp(project));
    }

    @Test
    public void webInfCountsOnlyOnAJvmOfItsVersion() throws Exception
    {
        // WEB-INF on the default JRE is ignored.
        assertNull(TestProjects.webApp(TestProjects.create("java17", TestProjects.JRE, "WEB-INF", null))); //$NON-NLS-1$ //$NON-NLS-2$
        // java16 finds the VM by its id and creates it only on the first call, so later tests
        // reuse the same container path.
        final IProject old = TestProjects.create("java16", TestProjects.java16(), "WEB-INF", null); //$NON-NLS-1$ //$NON-NLS-2$
        // Exactly one extension exists, which is the web app found through WEB-INF.
        assertEquals(1, Host.host(old).getExtensions().size());
        final ITechnologyExtension extension = TestProjects.webApp(old);
        // No facet is involved here, yet the version still comes out as 3.0.
        assertEquals("3.0", extension.getVersion()); //$NON-NLS-1$

        old.getFolder("WEB-INF").delete(true, null); //$NON-NLS-1$
        TestProjects.waitForHost();
        assertNull(TestProjects.webApp(old));
        old.getFolder("WEB-INF").create(true, true, null); //$NON-NLS-1$
        TestProjects.waitForHost();
        assertNotNull(TestProjects.webApp(old));
        // Recreating the folder builds a fresh extension, unlike the facet case, where the
        // instance is kept.
        assertNotSame(extension, TestProjects.webApp(old));
    }
}
