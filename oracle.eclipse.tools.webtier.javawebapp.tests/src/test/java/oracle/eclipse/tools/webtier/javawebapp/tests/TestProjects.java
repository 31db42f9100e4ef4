package oracle.eclipse.tools.webtier.javawebapp.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Workspace projects for the tests.
 */
public final class TestProjects
{
    private TestProjects()
    {
    }

    /**
     * Creates (anew) an open project with the given files: path, content, path, content...
     */
    public static IProject create( String name, String... files ) throws CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( name );
        if ( project.exists() )
        {
            project.delete( true, true, null );
        }
        project.create( null );
        project.open( null );
        for ( int i = 0; i < files.length; i += 2 )
        {
            write( project.getFile( files[i] ), files[i + 1] );
        }
        return project;
    }

    public static void write( IFile file, String content ) throws CoreException
    {
        mkdirs( file.getParent() );
        ByteArrayInputStream in = new ByteArrayInputStream( content.getBytes( StandardCharsets.UTF_8 ) );
        if ( file.exists() )
        {
            file.setContents( in, true, false, null );
        }
        else
        {
            file.create( in, true, null );
        }
    }

    private static void mkdirs( IContainer container ) throws CoreException
    {
        if ( container instanceof IFolder && !container.exists() )
        {
            mkdirs( container.getParent() );
            ( (IFolder) container ).create( true, true, null );
        }
    }
}
