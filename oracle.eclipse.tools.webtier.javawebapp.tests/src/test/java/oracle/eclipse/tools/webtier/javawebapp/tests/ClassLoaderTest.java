/*
 * Builds a small workspace once per class: a project that supplies compiled classes, a referenced
 * project, and a web project whose lib jars chain through manifest Class-Path. It then checks what
 * the web project's app class loader can load and which events make the extension publish a new
 * loader. Tests reach the extension through provider, compare loaders by identity through current,
 * and wait on the host or on a reset's update event before checking. The static projects are
 * shared by all tests, so a test that rewrites W.java leaves it changed for the tests that follow.
 */
package oracle.eclipse.tools.webtier.javawebapp.tests;

import static org.eclipse.core.resources.IncrementalProjectBuilder.FULL_BUILD;
import static org.eclipse.core.resources.IncrementalProjectBuilder.INCREMENTAL_BUILD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javawebapp.stubs.host.Builds;
import javawebapp.stubs.host.Host;
import oracle.eclipse.tools.application.common.services.appservices.IAppClassLoaderProvider;
import oracle.eclipse.tools.application.common.services.appservices.IAppClassLoaderProvider.IClassLoader;
import oracle.eclipse.tools.application.common.services.appservices.IAppClassLoaderProvider.IUpdateEvent;
import oracle.eclipse.tools.webtier.javawebapp.Activator;
import oracle.eclipse.tools.webtier.javawebapp.app.JavaWebAppTechnologyExtension;
import oracle.eclipse.tools.webtier.javawebapp.app.ReusableClassLoader;
import oracle.eclipse.tools.webtier.javawebapp.app.WebAppClassLoaderManager;
import oracle.eclipse.tools.webtier.javawebapp.app.WebTierJarClassLoader;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The app class loader of a web project (output folder, jars with manifest Class-Path, referenced
 * project) and what rebuilds it: reset, classpath changes, full builds, Java changes, disabled mode.
 */
public class ClassLoaderTest
{
    /**
     * This is the timeout given to every waitForSignal call, taken from the manager rather than
     * chosen by the test.
     */
    private static final int TIMEOUT = WebAppClassLoaderManager.CLASSLOADER_UPDATE_TIMEOUT;

    /**
     * There is one class per source the web loader must reach: its own output (w), the lib entry
     * a.jar (a), b.jar reached only through a.jar's manifest Class-Path (b), and the referenced
     * project ref (r).
     */
    private static final String[] CLASSES = { "w.W", "a.A", "b.B", "r.R" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /**
     * This is the jar folder relative to a project root; lib builds classpath entries from it and
     * TestProjects.jar writes into it.
     */
    private static final String LIB = "WebContent/WEB-INF/lib/"; //$NON-NLS-1$

    /**
     * Built once, this project holds the compiled a/A.class and b/B.class that the jars are filled
     * from and that the first test compares bytes against.
     */
    private static IProject jars;

    private static IProject web;

    @BeforeClass
    public static void createProjects() throws Exception
    {
        // jars must be fully built before the jar calls below copy its class files into the web
        // project.
        jars = TestProjects.create("jars", TestProjects.JRE, "src/a/A.java", "package a; public class A {}", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "src/b/B.java", "package b; public class B {}"); //$NON-NLS-1$ //$NON-NLS-2$
        jars.build(FULL_BUILD, null);
        TestProjects.create("ref", TestProjects.JRE, "src/r/R.java", "package r; public class R {}") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .build(FULL_BUILD, null);
        web = TestProjects.create("web", TestProjects.JRE, TestProjects.FACETS, TestProjects.webFacet("3.0"), //$NON-NLS-1$ //$NON-NLS-2$
                "src/w/W.java", "package w; public class W {}"); //$NON-NLS-1$ //$NON-NLS-2$
        // The third argument names the next jar in the Class-Path chain: none for b.jar and b.jar
        // for a.jar, so B is reachable only through a.jar.
        TestProjects.jar(web, LIB + "b.jar", null, jars, "b/B.class"); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.jar(web, LIB + "a.jar", "b.jar", jars, "a/A.class"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Only a.jar becomes a lib entry, and /ref is added as a project source entry, which is
        // how r.R reaches the loader.
        TestProjects.write(web, ".classpath", classpath("<classpathentry kind=\"src\" path=\"/ref\"/>" //$NON-NLS-1$ //$NON-NLS-2$
                + lib("a.jar"))); //$NON-NLS-1$
        // The host finishes reacting to the written jars and .classpath before the full build runs
        // and before the first test takes a loader.
        TestProjects.waitForHost();
        Builds.build(web, FULL_BUILD, null);
    }

    @Test
    public void loadsOutputFolderJarsAndReferencedProject() throws Exception
    {
        final IClassLoader loader = provider(web).getAppClassLoader();
        try (InputStream in = ((ReusableClassLoader) loader).getResource("a/A.class").openStream()) //$NON-NLS-1$
        {
            // The resource bytes must equal the class in jars' output folder, so the loader serves
            // the jar content unchanged.
            assertArrayEquals(jars.getFile("bin/a/A.class").getContents().readAllBytes(), in.readAllBytes()); //$NON-NLS-1$
        }
        assertLoads(loader, CLASSES);
        // hasClass is asked of the extension itself, for one class present in the referenced
        // project and one absent.
        final JavaWebAppTechnologyExtension extension = (JavaWebAppTechnologyExtension) TestProjects.webApp(web);
        assertTrue(extension.hasClass("r.R")); //$NON-NLS-1$
        assertFalse(extension.hasClass("r.Missing")); //$NON-NLS-1$
    }

    @Test
    public void resetPublishesANewLoaderAndDisposesTheReleasedOne() throws Exception
    {
        // Earlier tests may have left host work pending on the shared project, so the loader taken
        // next is the settled one.
        TestProjects.waitForHost();
        final IClassLoader old = provider(web).getAppClassLoader();
        // The old loader has actually loaded W before the source changes and before it is
        // released.
        old.loadClass("w.W"); //$NON-NLS-1$
        TestProjects.write(web, "src/w/W.java", "package w; public class W { public int changed; }"); //$NON-NLS-1$ //$NON-NLS-2$
        Builds.build(web, INCREMENTAL_BUILD, null);
        final IUpdateEvent event = provider(web).reset();
        assertTrue(event.waitForSignal(TIMEOUT));
        assertThrows(IllegalArgumentException.class, () -> event.waitForSignal(100));
        final IClassLoader loader = provider(web).getAppClassLoader();
        try
        {
            // The new loader must see the field added by the incremental build, so it was built
            // after that build's output.
            assertNotNull(loader.loadClass("w.W").getField("changed")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        finally
        {
            loader.close();
        }
        // Closing the old loader works once, and a second close is expected to throw
        // IllegalStateException, so each handed-out loader is closed exactly once.
        old.close();
        assertThrows(IllegalStateException.class, old::close);
    }

    @Test
    public void fullBuildResetsAndIncrementalBuildDoesNot() throws Exception
    {
        TestProjects.waitForHost();
        // current releases the loader at once, so only its identity is compared afterwards.
        final IClassLoader before = current(web);
        Builds.build(web, INCREMENTAL_BUILD, null);
        // An incremental build with no source change must keep the same loader, while a full build
        // must publish a new one.
        assertSame(before, current(web));
        Builds.build(web, FULL_BUILD, null);
        assertNotSame(before, current(web));
    }

    @Test
    public void javaChangeResetsThroughTheDiscoveryParticipant() throws Exception
    {
        TestProjects.waitForHost();
        final IClassLoader before = current(web);
        TestProjects.write(web, "src/w/W.java", "package w; public class W { public int g; }"); //$NON-NLS-1$ //$NON-NLS-2$
        // No reset is called here: the Java change and build alone must lead to a new loader once
        // the host is idle.
        Builds.build(web, INCREMENTAL_BUILD, null);
        TestProjects.waitForHost();
        assertNotSame(before, current(web));
    }

    @Test
    public void webtierClassLoaderLoadsTheSameClasses() throws Exception
    {
        // JDT adds the manifest chain of a lib entry's jar as roots, not that of a container's jar: the
        // loader follows a -> b -> c -> d -> a itself.
        final IProject chain = TestProjects.create("chain", TestProjects.JRE, TestProjects.FACETS, //$NON-NLS-1$
                TestProjects.webFacet("3.0")); //$NON-NLS-1$
        // Five names serve four jars: jar i names jar i+1, so d.jar points back to a.jar. Only
        // d.jar (i == 3) holds a class, so b.B is found only after walking the whole chain, and
        // the test finishes only if the cycle doesn't trap the loader.
        final String[] names = { "a", "b", "c", "d", "a" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        for (int i = 0; i < 4; i++)
        {
            TestProjects.jar(chain, LIB + names[i] + ".jar", names[i + 1] + ".jar", jars, //$NON-NLS-1$ //$NON-NLS-2$
                    i == 3 ? new String[] { "b/B.class" } : new String[0]); //$NON-NLS-1$
        }
        final IPath path = new Path("javawebapp.tests.LIB"); //$NON-NLS-1$
        // The container is bound for chain before .classpath refers to its path, so it can resolve
        // when the classpath is read.
        JavaCore.setClasspathContainer(path, new IJavaProject[] { JavaCore.create(chain) },
                new IClasspathContainer[] { new IClasspathContainer()
                {
                    public IClasspathEntry[] getClasspathEntries()
                    {
                        return new IClasspathEntry[] {
                            JavaCore.newLibraryEntry(chain.getFile(LIB + "a.jar").getFullPath(), null, null) }; //$NON-NLS-1$
                    }

                    public String getDescription()
                    {
                        return path.toString();
                    }

                    public int getKind()
                    {
                        return K_APPLICATION;
                    }

                    public IPath getPath()
                    {
                        return path;
                    }
                } }, null);
        // This .classpath holds no lib entry, so chain's jars come only through the container.
        TestProjects.write(chain, ".classpath", classpath("<classpathentry kind=\"con\" path=\"" + path + "\"/>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TestProjects.waitForHost();
        // The property is set only around the two resets, so only the loaders they build use it.
        // It is cleared in finally so later tests get the default loader.
        System.setProperty("useWebtierClassLoader", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            assertTrue(provider(web).reset().waitForSignal(TIMEOUT));
            assertTrue(provider(chain).reset().waitForSignal(TIMEOUT));
        }
        finally
        {
            System.clearProperty("useWebtierClassLoader"); //$NON-NLS-1$
        }
        final IClassLoader loader = provider(web).getAppClassLoader();
        // The loader wraps a WebTierJarClassLoader, which shows that the property was read when
        // the reset built it.
        assertTrue(((ReusableClassLoader) loader).getClassLoader() instanceof WebTierJarClassLoader);
        assertLoads(loader, CLASSES);
        // b.B lives only in d.jar, at the far end of the chain that starts at the container's
        // a.jar.
        assertLoads(provider(chain).getAppClassLoader(), "b.B"); //$NON-NLS-1$
    }

    @Test
    public void bothLoadersFindASourceFolderOutputOfAProjectOutsideTheWorkspace() throws Exception
    {
        final IProject project = TestProjects.create("away", TestProjects.JRE, TestProjects.FACETS, //$NON-NLS-1$
                TestProjects.webFacet("3.0"), "src/o/O.java", "package o; public class O {}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        final IProjectDescription description = project.getDescription();
        // The project moves to a new temporary directory, so its location lies outside the
        // workspace root.
        description.setLocation(new Path(Files.createTempDirectory("away").toString()).append("away")); //$NON-NLS-1$ //$NON-NLS-2$
        project.move(description, true, null);
        // Source output goes to classes instead of the default bin, so the loaders must read the
        // source entry's own output folder.
        TestProjects.write(project, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\" output=\"classes\"/>" //$NON-NLS-1$ //$NON-NLS-2$
                + "<classpathentry kind=\"con\" path=\"" + TestProjects.JRE //$NON-NLS-1$
                + "\"/><classpathentry kind=\"output\" path=\"bin\"/></classpath>"); //$NON-NLS-1$
        Builds.build(project, FULL_BUILD, null);
        // Each pass resets under one loader setting, first the default and then webtier, and
        // checks o.O with the loader that reset published.
        for (final String webtier : new String[] { "false", "true" }) //$NON-NLS-1$ //$NON-NLS-2$
        {
            System.setProperty("useWebtierClassLoader", webtier); //$NON-NLS-1$
            try
            {
                assertTrue(provider(project).reset().waitForSignal(TIMEOUT));
            }
            finally
            {
                System.clearProperty("useWebtierClassLoader"); //$NON-NLS-1$
            }
            assertLoads(provider(project).getAppClassLoader(), "o.O"); //$NON-NLS-1$
        }
    }

    @Test
    public void addingAJarToTheClasspathResets() throws Exception
    {
        final IProject project = TestProjects.create("cp", TestProjects.JRE, TestProjects.FACETS, //$NON-NLS-1$
                TestProjects.webFacet("3.0")); //$NON-NLS-1$
        // b.jar sits in lib but is not on the classpath yet; the loader captured next reflects
        // that state.
        TestProjects.jar(project, LIB + "b.jar", null, jars, "b/B.class"); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.waitForHost();
        final IClassLoader before = current(project);
        // Only this .classpath write separates before from after; no build or explicit reset is
        // run.
        TestProjects.write(project, ".classpath", classpath(lib("b.jar"))); //$NON-NLS-1$ //$NON-NLS-2$
        TestProjects.waitForHost();
        assertNotSame(before, current(project));
        assertLoads(provider(project).getAppClassLoader(), "b.B"); //$NON-NLS-1$
    }

    @Test
    public void disabledModeResetsOnPropertiesAndClassFilesAndAtStart() throws Exception
    {
        // disabled is stored in the common services plug-in's instance preferences and removed in
        // finally, so the other tests run in normal mode.
        final IEclipsePreferences preferences =
                InstanceScope.INSTANCE.getNode(oracle.eclipse.tools.common.services.Activator.PLUGIN_ID);
        preferences.putBoolean("disabled", true); //$NON-NLS-1$
        try
        {
            final IProject project = TestProjects.create("off", TestProjects.JRE, TestProjects.FACETS, //$NON-NLS-1$
                    TestProjects.webFacet("3.0"), "src/m.properties", "a=1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // In disabled mode, writing a .properties file and writing a .class file must each
            // produce a new loader; the path serves as the assert message.
            for (final String file : new String[] { "src/m.properties", "lib/X.class" }) //$NON-NLS-1$ //$NON-NLS-2$
            {
                final IClassLoader before = current(project);
                TestProjects.write(project, file, "changed"); //$NON-NLS-1$
                TestProjects.waitForHost();
                assertNotSame(file, before, current(project));
            }
            // A host start whose discovery waits until the plug-in's startup job is over: the job asks for
            // the extensions first, and only its reset gives the new extensions' loaders the classes.
            final Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
            // The plug-in and the host are both stopped so that their restart can be ordered by
            // this test.
            bundle.stop();
            Host.stop();
            final CountDownLatch startupJobDone = new CountDownLatch(1);
            Host.run(() ->
            {
                try
                {
                    startupJobDone.await();
                }
                catch (final InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
            });
            Host.start();
            try
            {
                bundle.start();
                // find(null) returns every job, and only the one with this name is joined; if the
                // name differs, nothing is joined and the ordering this check needs is lost.
                for (final Job job : Job.getJobManager().find(null))
                {
                    if ("Initialize Java Classloaders".equals(job.getName())) //$NON-NLS-1$
                    {
                        job.join();
                    }
                }
            }
            finally
            {
                // The latch is counted down in finally, so the held host work is released even if
                // starting the bundle or joining fails.
                startupJobDone.countDown();
            }
            TestProjects.waitForHost();
            // Loading w.W after the restart shows that the startup job's reset reached the new
            // extensions' loaders.
            assertLoads(provider(web).getAppClassLoader(), "w.W"); //$NON-NLS-1$
        }
        finally
        {
            preferences.remove("disabled"); //$NON-NLS-1$
        }
    }

    private static String classpath(final String entries)
    {
        // Puts the given entries between the src entry and the JRE container, giving a .classpath
        // with source src and output bin.
        return "<classpath><classpathentry kind=\"src\" path=\"src\"/>" + entries //$NON-NLS-1$
                + "<classpathentry kind=\"con\" path=\"" + TestProjects.JRE //$NON-NLS-1$
                + "\"/><classpathentry kind=\"output\" path=\"bin\"/></classpath>"; //$NON-NLS-1$
    }

    private static String lib(final String jar)
    {
        return "<classpathentry kind=\"lib\" path=\"" + LIB + jar + "\"/>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static IAppClassLoaderProvider provider(final IProject project)
    {
        return (IAppClassLoaderProvider) TestProjects.webApp(project);
    }

    /**
     * @return the current loader of the project, already released
     */
    private static IClassLoader current(final IProject project)
    {
        // This loader is used only for identity checks before and after a change.
        final IClassLoader loader = provider(project).getAppClassLoader();
        loader.close();
        return loader;
    }

    private static void assertLoads(final IClassLoader loader, final String... names) throws ClassNotFoundException
    {
        try
        {
            for (final String name : names)
            {
                assertEquals(name, loader.loadClass(name).getName());
            }
        }
        finally
        {
            // The loader is closed in finally even when an assertion fails, so each loader a test
            // takes is released.
            loader.close();
        }
    }
}
