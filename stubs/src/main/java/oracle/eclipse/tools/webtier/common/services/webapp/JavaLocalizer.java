// Stand-in for the absent web-tools framework plug-in: finds the Java resource bundles of a project.
package oracle.eclipse.tools.webtier.common.services.webapp;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.application.common.services.appservices.IBundleResource;
import oracle.eclipse.tools.application.common.services.webapp.javasrc.ParentAndResource;
import oracle.eclipse.tools.common.services.project.EnvFileListener;
import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.resources.IFile;

/**
 * Finds the resource bundle files ("*.properties" by default) on a project's Java class path,
 * their base names and locales, and tells listeners when bundle files change.
 */
public abstract class JavaLocalizer extends Localizer
{
    private final Project project;

    private final List<EnvFileListener> listeners = new CopyOnWriteArrayList<EnvFileListener>();

    private volatile String fileExtension = "properties"; //$NON-NLS-1$

    protected JavaLocalizer(final Project project)
    {
        this.project = project;
    }

    public void addListener(final EnvFileListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeListener(final EnvFileListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void dispose()
    {
        listeners.clear();
    }

    /**
     * @param fileExtension the extension of bundle files, without the dot
     */
    public void setFileExtension(final String fileExtension)
    {
        this.fileExtension = fileExtension;
    }

    /**
     * @return the base names of the bundles in the project's source folders
     */
    public Set<String> getAllBaseNames()
    {
        return getAllBaseNames(false);
    }

    /**
     * @return the base names of the bundles in the project's source folders, and in its jars if asked
     */
    public Set<String> getAllBaseNames(final boolean includeJarFiles)
    {
        throw new UnsupportedOperationException("Not yet implemented: bundle base names of " //$NON-NLS-1$
                + project.getEclipseProject().getName() + " (*." + fileExtension + ")"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public Set<ParentAndResource> getAllBaseNamesWithParents(final boolean includeJarFiles)
    {
        throw new UnsupportedOperationException("Not yet implemented: bundle base names with parents"); //$NON-NLS-1$
    }

    public Collection<Locale> getAvailableLocales(final String baseName)
    {
        throw new UnsupportedOperationException("Not yet implemented: bundle locales"); //$NON-NLS-1$
    }

    public Collection<IFile> getAllResourceFiles(final String baseName)
    {
        throw new UnsupportedOperationException("Not yet implemented: bundle files"); //$NON-NLS-1$
    }

    /**
     * @return the bundle of that base name that best matches the locale, or null
     */
    protected IBundleResource getResourceBundle(final String baseName, final Locale locale)
    {
        throw new UnsupportedOperationException("Not yet implemented: bundle lookup"); //$NON-NLS-1$
    }
}
