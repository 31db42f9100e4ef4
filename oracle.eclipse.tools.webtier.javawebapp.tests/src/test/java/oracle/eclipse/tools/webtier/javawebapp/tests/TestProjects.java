package oracle.eclipse.tools.webtier.javawebapp.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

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
     * A new open project with the Java nature, source folder src and output folder bin.
     */
    public static IProject javaProject( String name ) throws CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( name );
        project.create( null );
        project.open( null );
        IProjectDescription description = project.getDescription();
        description.setNatureIds( new String[] { JavaCore.NATURE_ID } );
        project.setDescription( description, null );
        project.getFolder( "src" ).create( true, true, null );
        JavaCore.create( project ).setRawClasspath( new IClasspathEntry[] { JavaCore.newSourceEntry( project.getFullPath().append( "src" ) ) },
                project.getFullPath().append( "bin" ), null );
        return project;
    }

    /**
     * Creates the file and its missing folders.
     */
    public static IFile file( IProject project, String path, String content ) throws CoreException
    {
        return file( project, path, content.getBytes( StandardCharsets.UTF_8 ) );
    }

    public static IFile file( IProject project, String path, byte[] content ) throws CoreException
    {
        IFile file = project.getFile( path );
        for ( int i = 1; i < file.getProjectRelativePath().segmentCount(); i++ )
        {
            IFolder folder = project.getFolder( file.getProjectRelativePath().uptoSegment( i ) );
            if ( !folder.exists() )
            {
                folder.create( true, true, null );
            }
        }
        file.create( new ByteArrayInputStream( content ), true, null );
        return file;
    }
}
