package oracle.eclipse.tools.webtier.javawebapp.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

/**
 * Workspace projects for the tests.
 */
public final class TestProjects
{
    private TestProjects()
    {
    }

    /**
     * A Java project with source folder src and the jst.web 3.0 facet.
     */
    public static IProject webProject( String name ) throws CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( name );
        project.create( null );
        project.open( null );
        IProjectDescription description = project.getDescription();
        description.setNatureIds( new String[] { JavaCore.NATURE_ID, "org.eclipse.wst.common.project.facet.core.nature" } );
        project.setDescription( description, null );
        file( project, ".settings/org.eclipse.wst.common.project.facet.core.xml",
                "<faceted-project><installed facet=\"jst.web\" version=\"3.0\"/></faceted-project>" );
        project.getFolder( "src" ).create( true, true, null );
        JavaCore.create( project ).setRawClasspath(
                new IClasspathEntry[] { JavaCore.newSourceEntry( project.getFullPath().append( "src" ) ) },
                project.getFullPath().append( "bin" ), null );
        return project;
    }

    /**
     * Creates the file, and its missing folders, or sets its contents.
     */
    public static IFile file( IProject project, String path, String contents ) throws CoreException
    {
        IFile file = project.getFile( path );
        ByteArrayInputStream in = new ByteArrayInputStream( contents.getBytes( StandardCharsets.UTF_8 ) );
        if ( file.exists() )
        {
            file.setContents( in, true, false, null );
            return file;
        }
        folders( file.getParent() );
        file.create( in, true, null );
        return file;
    }

    private static void folders( IContainer container ) throws CoreException
    {
        if ( !container.exists() )
        {
            folders( container.getParent() );
            ( (IFolder) container ).create( true, true, null );
        }
    }
}
