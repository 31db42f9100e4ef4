// Stand-in for the absent web-tools framework plug-in: the common services plug-in class and its preferences.
package oracle.eclipse.tools.common.services;

import javawebapp.stubs.host.Host;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

/**
 * The stand-in bundle's activator: gives the common services preferences and starts the host.
 */
public final class Activator extends Plugin
{
    /** The preference node and plug-in id of the common services. */
    public static final String PLUGIN_ID = "oracle.eclipse.tools.common.services"; //$NON-NLS-1$

    private static final String DISABLED_KEY = "disabled"; //$NON-NLS-1$

    private static Activator plugin;

    private final Preferences preferences = new Preferences();

    @Override
    public void start(final BundleContext context) throws Exception
    {
        super.start(context);
        plugin = this;
        Host.start();
    }

    @Override
    public void stop(final BundleContext context) throws Exception
    {
        Host.stop();
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault()
    {
        return plugin;
    }

    public Preferences getPreferences()
    {
        return preferences;
    }

    /**
     * The workspace-wide common services preferences.
     */
    public static final class Preferences
    {
        private Preferences()
        {
        }

        /**
         * @return the boolean preference "disabled" of the instance scope, false by default
         */
        public boolean isDisabled()
        {
            return readDisabled(new IScopeContext[] { InstanceScope.INSTANCE });
        }

        public ProjectPreferences getProjectPreferences(final IProject project)
        {
            return new ProjectPreferences(project);
        }
    }

    /**
     * The common services preferences of one project.
     */
    public static final class ProjectPreferences
    {
        private final IProject project;

        private ProjectPreferences(final IProject project)
        {
            this.project = project;
        }

        /**
         * @return the boolean preference "disabled" of the project scope, false by default
         */
        public boolean isDisabled()
        {
            return readDisabled(new IScopeContext[] { new ProjectScope(project) });
        }
    }

    private static boolean readDisabled(final IScopeContext[] scopes)
    {
        final IPreferencesService service = Platform.getPreferencesService();
        if (service == null)
        {
            return false;
        }
        return service.getBoolean(PLUGIN_ID, DISABLED_KEY, false, scopes);
    }
}
