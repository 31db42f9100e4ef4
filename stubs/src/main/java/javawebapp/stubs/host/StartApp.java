// Stand-in host: the start, a headless Eclipse application that shows what the plug-in answers for each project.
package javawebapp.stubs.host;

import java.io.File;
import java.util.Locale;

import oracle.eclipse.tools.application.common.services.appservices.IAppClassLoaderProvider;
import oracle.eclipse.tools.application.common.services.appservices.IAppLocalizer;
import oracle.eclipse.tools.common.services.dependency.artifact.AbstractArtifactReference;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifact;
import oracle.eclipse.tools.common.services.dependency.artifact.IArtifactReference;
import oracle.eclipse.tools.common.services.dependency.model.internal.DependencyModelManager;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.common.services.project.app.services.IWebRootResolver;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtension;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Opens every project folder of the workspace given by -data, builds them in build order, and prints for each project the
 * technology version, web root, the classes (arguments) the app class loader loads, the bundles and the
 * web.xml references.
 */
public class StartApp implements IApplication
{
    @Override
    public Object start( IApplicationContext context ) throws Exception
    {
        String[] classNames = (String[]) context.getArguments().get( IApplicationContext.APPLICATION_ARGS );
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        File root = workspace.getRoot().getLocation().toFile();
        File[] dirs = root.listFiles();
        for( File dir : dirs == null ? new File[0] : dirs )
        {
            File dotProject = new File( dir, ".project" );
            if( !dotProject.isFile() )
            {
                continue;
            }
            IProjectDescription description = workspace.loadProjectDescription( new Path( dotProject.getPath() ) );
            IProject project = workspace.getRoot().getProject( description.getName() );
            if( !project.exists() )
            {
                if( dir.getName().equals( description.getName() ) )
                {
                    description.setLocation( null );
                }
                project.create( description, null );
            }
            project.open( null );
        }
        Host.waitUntilIdle();
        for( IProject project : workspace.computeProjectOrder( workspace.getRoot().getProjects() ).projects )
        {
            if( project.isAccessible() )
            {
                Builds.build( project, IncrementalProjectBuilder.FULL_BUILD, null );
            }
        }
        Host.waitUntilIdle();
        for( IProject project : workspace.getRoot().getProjects() )
        {
            print( project, classNames );
        }
        workspace.save( true, null );
        return EXIT_OK;
    }

    private static void print( IProject project, String[] classNames ) throws Exception
    {
        System.out.println( "Project " + project.getName() );
        Project proj = project.getAdapter( Project.class );
        ITechnologyExtension ext = proj == null ? null : proj.getTechnologyExtensionById( "javawebapp" );
        if( ext == null )
        {
            System.out.println( "  not a Java web application" );
            return;
        }
        System.out.println( "  technology " + ext.getId() + " " + ext.getVersion() );
        IWebRootResolver resolver = proj.getAppService( IWebRootResolver.class );
        IResource webRoot = resolver == null ? null : resolver.getResourceForPath( "/" );
        System.out.println( "  web root " + ( webRoot == null ? "none" : webRoot.getFullPath() ) );
        IAppClassLoaderProvider provider = (IAppClassLoaderProvider) ext;
        for( String className : classNames == null ? new String[0] : classNames )
        {
            IAppClassLoaderProvider.IClassLoader loader = provider.getAppClassLoader();
            String answer;
            try
            {
                answer = "loads " + loader.loadClass( className ).getName();
            }
            catch( ClassNotFoundException | LinkageError e )
            {
                answer = "does not load " + className;
            }
            finally
            {
                loader.close();
            }
            System.out.println( "  class loader " + answer );
        }
        IAppLocalizer localizer = (IAppLocalizer) ext;
        for( String baseName : localizer.getAllBaseNames( true ) )
        {
            StringBuilder locales = new StringBuilder();
            for( Locale locale : localizer.getAvailableLocales( baseName ) )
            {
                locales.append( ' ' ).append( locale.toString().isEmpty() ? "(root)" : locale.toString() );
            }
            System.out.println( "  bundle " + baseName + ":" + locales );
        }
        IResource webXml = resolver == null ? null : resolver.getResourceForPath( "/WEB-INF/web.xml" );
        if( webXml != null && webXml.exists() )
        {
            for( IArtifactReference ref : DependencyModelManager.getInstance().getModel().ensureResourceArtifact( webXml ).getReferences() )
            {
                IArtifact target = ( (AbstractArtifactReference) ref ).getLocator().locateArtifact();
                System.out.println( "  web.xml references " + ref.getName() + " -> " + target.getLocation().getResource().getFullPath()
                        + ( ref.isMissing() ? " (missing)" : "" ) );
            }
        }
    }

    /**
     * The empty body means a request to stop this application is ignored, so a `start` already
     * running goes on to its end. An Equinox `IApplication` is instead expected to make the
     * running application exit when `stop` is called.
     */
    @Override
    public void stop()
    {
    }
}
