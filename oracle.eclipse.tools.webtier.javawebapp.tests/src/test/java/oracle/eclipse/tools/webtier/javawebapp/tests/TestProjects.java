package oracle.eclipse.tools.webtier.javawebapp.tests;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javawebapp.stubs.host.Host;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.AbstractVMInstall;
import org.eclipse.jdt.launching.AbstractVMInstallType;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;

/**
 * Workspace projects for the tests, made the way a user's would be, and the host's view of them.
 */
final class TestProjects
{
    /** The workspace's default JRE, Java 17 here. */
    static final String JRE = JavaRuntime.JRE_CONTAINER;

    static final String FACETS = ".settings/org.eclipse.wst.common.project.facet.core.xml"; //$NON-NLS-1$

    private TestProjects()
    {
    }

    /**
     * Creates and opens a Java project (Java builder, source folder src, the JRE container path jre) in one
     * workspace operation, with the given files as path/content pairs (content null: a folder), and
     * waits for the host. With the {@link #FACETS} file it is a faceted project.
     */
    static IProject create(final String name, final String jre, final String... files) throws Exception
    {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        ResourcesPlugin.getWorkspace().run(monitor ->
        {
            final IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
            boolean faceted = false;
            for (int i = 0; i < files.length; i += 2)
            {
                faceted |= FACETS.equals(files[i]);
            }
            description.setNatureIds(faceted ? new String[] { JavaCore.NATURE_ID,
                "org.eclipse.wst.common.project.facet.core.nature" } : new String[] { JavaCore.NATURE_ID }); //$NON-NLS-1$
            final ICommand javaBuilder = description.newCommand();
            javaBuilder.setBuilderName(JavaCore.BUILDER_ID);
            description.setBuildSpec(new ICommand[] { javaBuilder });
            project.create(description, monitor);
            project.open(monitor);
            project.getFolder("src").create(true, true, monitor); //$NON-NLS-1$
            write(project, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/><classpathentry kind=\"con\" path=\"" //$NON-NLS-1$ //$NON-NLS-2$
                    + jre + "\"/><classpathentry kind=\"output\" path=\"bin\"/></classpath>"); //$NON-NLS-1$
            for (int i = 0; i < files.length; i += 2)
            {
                write(project, files[i], files[i + 1]);
            }
        }, null);
        waitForHost();
        return project;
    }

    /**
     * Writes a file (or makes a folder when content is null), making its parent folders.
     */
    static void write(final IProject project, final String path, final String content) throws CoreException
    {
        final Path p = new Path(path);
        for (int i = 1; i < p.segmentCount() + (content == null ? 1 : 0); i++)
        {
            final IFolder folder = project.getFolder(p.uptoSegment(i));
            if (!folder.exists())
            {
                folder.create(true, true, null);
            }
        }
        if (content != null)
        {
            final ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
            if (project.getFile(p).exists())
            {
                project.getFile(p).setContents(in, true, false, null);
            }
            else
            {
                project.getFile(p).create(in, true, null);
            }
        }
    }

    /**
     * Creates a jar of the named class files of another project's output folder bin, with a
     * manifest Class-Path when classPath is not null.
     */
    static void jar(final IProject project, final String path, final String classPath, final IProject from,
            final String... classes) throws Exception
    {
        final Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
        if (classPath != null)
        {
            manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(bytes, manifest))
        {
            for (final String name : classes)
            {
                out.putNextEntry(new JarEntry(name));
                try (InputStream in = from.getFile("bin/" + name).getContents()) //$NON-NLS-1$
                {
                    in.transferTo(out);
                }
            }
        }
        write(project, new Path(path).removeLastSegments(1).toString(), null);
        project.getFile(path).create(new ByteArrayInputStream(bytes.toByteArray()), true, null);
    }

    /**
     * Writes a jar of the given entries (name, content, name, content...).
     */
    static void jar(final IProject project, final String path, final String... entries) throws Exception
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            for (int i = 0; i < entries.length; i += 2)
            {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        project.getFile(path).create(new ByteArrayInputStream(bytes.toByteArray()), true, null);
    }

    /**
     * @return the content of {@link #FACETS} installing jst.web at this version
     */
    static String webFacet(final String version)
    {
        return "<faceted-project><installed facet=\"jst.web\" version=\"" + version + "\"/></faceted-project>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the JRE container path of a VM that reports Java 1.6
     */
    static String java16() throws Exception
    {
        final IVMInstallType type = JavaRuntime.getVMInstallType(OldVMType.ID);
        IVMInstall vm = type.findVMInstall("java16"); //$NON-NLS-1$
        if (vm == null)
        {
            vm = type.createVMInstall("java16"); //$NON-NLS-1$
            vm.setName("java16"); //$NON-NLS-1$
            vm.setInstallLocation(new File(System.getProperty("java.io.tmpdir"))); //$NON-NLS-1$
        }
        return JavaRuntime.newJREContainerPath(vm).toString();
    }

    static void waitForHost() throws InterruptedException
    {
        Host.waitUntilIdle();
    }

    static Project project(final IProject project)
    {
        return project.getAdapter(Project.class);
    }

    /**
     * @return the active javawebapp technology extension of the project, or null
     */
    static ITechnologyExtension webApp(final IProject project)
    {
        return project(project).getTechnologyExtensionById("javawebapp"); //$NON-NLS-1$
    }

    /**
     * A VM type (registered in fragment.xml) whose VMs report Java 1.6.
     */
    public static final class OldVMType extends AbstractVMInstallType
    {
        static final String ID = "javawebapp.tests.java16"; //$NON-NLS-1$

        @Override
        protected IVMInstall doCreateVMInstall(final String id)
        {
            return new AbstractVMInstall(this, id)
            {
                @Override
                public String getJavaVersion()
                {
                    return "1.6"; //$NON-NLS-1$
                }
            };
        }

        @Override
        public String getName()
        {
            return "Java 1.6"; //$NON-NLS-1$
        }

        @Override
        public IStatus validateInstallLocation(final File installLocation)
        {
            return Status.OK_STATUS;
        }

        @Override
        public File detectInstallLocation()
        {
            return null;
        }

        @Override
        public LibraryLocation[] getDefaultLibraryLocations(final File installLocation)
        {
            return new LibraryLocation[0];
        }
    }
}
