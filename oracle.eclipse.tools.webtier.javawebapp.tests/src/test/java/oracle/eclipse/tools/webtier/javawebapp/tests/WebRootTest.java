/*
 * Tests how the web root is resolved through the project's IWebRootResolver service and
 * WebRootUtil. In a plain faceted project the folder holding WEB-INF is the root: web paths map to
 * resources under it, and files map back to runtime paths. When the module nature and a component
 * file declare a deploy path of /, that source folder becomes the root even though WEB-INF lies
 * elsewhere.
 */
package oracle.eclipse.tools.webtier.javawebapp.tests;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import oracle.eclipse.tools.common.services.project.app.services.IWebRootResolver;
import oracle.eclipse.tools.webtier.javawebapp.resource.WebRootUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * The web root: the folder holding WEB-INF, or the module's root folder, and paths under it.
 */
public class WebRootTest
{
    @Test
    public void webInfParentIsTheRootAndGivesRuntimePaths() throws Exception
    {
        // WEB-INF sits under WebContent, with an empty page below it and an empty file in src
        // outside the web root.
        final IProject project = TestProjects.create("webroot", TestProjects.JRE, TestProjects.FACETS, //$NON-NLS-1$
                TestProjects.webFacet("3.0"), "WebContent/WEB-INF", null, "WebContent/pages/a.jsp", "", "src/x.txt", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        final IWebRootResolver resolver = TestProjects.project(project).getAppService(IWebRootResolver.class);
        // index.jsp was never created, but the resolver still maps /index.jsp to a path under
        // WebContent.
        assertEquals(new Path("/webroot/WebContent/index.jsp"), resolver.getResourceForPath("/index.jsp").getFullPath()); //$NON-NLS-1$ //$NON-NLS-2$
        // The runtime path is the file's path relative to the web root, with a leading slash.
        assertEquals("/pages/a.jsp", WebRootUtil.getRuntimePath(project.getFile("WebContent/pages/a.jsp"))); //$NON-NLS-1$ //$NON-NLS-2$
        // A file outside the web root has an empty runtime path rather than null.
        assertEquals("", WebRootUtil.getRuntimePath(project.getFile("src/x.txt"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void moduleRootFolderWinsOverWebInf() throws Exception
    {
        // The component file maps deploy path / to /web, a folder the test never creates, while
        // WEB-INF stays under WebContent.
        final IProject project = TestProjects.create("module", TestProjects.JRE, TestProjects.FACETS, //$NON-NLS-1$
                TestProjects.webFacet("3.0"), "WebContent/WEB-INF", null, ".settings/org.eclipse.wst.common.component", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "<project-modules><wb-module deploy-name=\"module\"><wb-resource deploy-path=\"/WEB-INF/classes\" source-path=\"/src\"/>" //$NON-NLS-1$
                        + "<wb-resource deploy-path=\"/\" source-path=\"/web\"/></wb-module></project-modules>"); //$NON-NLS-1$
        final IProjectDescription description = project.getDescription();
        final String[] natures = description.getNatureIds();
        // The module nature is added after the project is created, so the host has to react to a
        // change of description.
        final String[] withModule = Arrays.copyOf(natures, natures.length + 1);
        withModule[natures.length] = "org.eclipse.wst.common.modulecore.ModuleCoreNature"; //$NON-NLS-1$
        description.setNatureIds(withModule);
        project.setDescription(description, null);
        TestProjects.waitForHost();
        final IWebRootResolver resolver = TestProjects.project(project).getAppService(IWebRootResolver.class);
        // /pages/b.jsp resolves under /web, so the module's root folder takes precedence over the
        // WEB-INF parent.
        assertEquals(new Path("/module/web/pages/b.jsp"), resolver.getResourceForPath("/pages/b.jsp").getFullPath()); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
