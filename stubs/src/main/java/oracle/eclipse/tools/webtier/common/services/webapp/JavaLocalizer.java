// Stand-in for the absent web-tools framework plug-in: finds the Java resource bundles of a project.
package oracle.eclipse.tools.webtier.common.services.webapp;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.eclipse.tools.application.common.services.appservices.IBundleResource;
import oracle.eclipse.tools.application.common.services.webapp.javasrc.ParentAndResource;
import oracle.eclipse.tools.common.services.project.EnvFileListener;
import oracle.eclipse.tools.common.services.project.FileEvent;
import oracle.eclipse.tools.common.services.project.Project;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Finds the resource bundle files ({@code base[_lang[_COUNTRY[_variant]]].properties} by default) in
 * the source folders and jars of a project's Java build path, and tells listeners when bundle files
 * in the source folders are added, changed, moved or removed.
 */
public abstract class JavaLocalizer extends Localizer
{
    private static final Set<String> LANGUAGES = Set.of(Locale.getISOLanguages());

    private final Project project;

    private final List<EnvFileListener> listeners = new CopyOnWriteArrayList<EnvFileListener>();

    private final IResourceChangeListener watcher = this::resourceChanged;

    private volatile String fileExtension = "properties"; //$NON-NLS-1$

    protected JavaLocalizer(final Project project)
    {
        this.project = project;
        ResourcesPlugin.getWorkspace().addResourceChangeListener(watcher, IResourceChangeEvent.POST_CHANGE);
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
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(watcher);
        listeners.clear();
    }

    /**
     * @param fileExtension the extension of bundle files, without the dot
     */
    public void setFileExtension(final String fileExtension)
    {
        this.fileExtension = fileExtension;
    }

    public Set<String> getAllBaseNames()
    {
        return getAllBaseNames(false);
    }

    /**
     * @return the base names of the bundles in the project's source folders, and in its jars if asked
     */
    public Set<String> getAllBaseNames(final boolean includeJarFiles)
    {
        final Set<String> names = new TreeSet<String>();
        for (final Bundle bundle : scan(includeJarFiles))
        {
            names.add(bundle.baseName);
        }
        return names;
    }

    public Set<ParentAndResource> getAllBaseNamesWithParents(final boolean includeJarFiles)
    {
        final Set<ParentAndResource> names = new LinkedHashSet<ParentAndResource>();
        for (final Bundle bundle : scan(includeJarFiles))
        {
            names.add(new ParentAndResource(bundle.parent, bundle.baseName));
        }
        return names;
    }

    public Collection<Locale> getAvailableLocales(final String baseName)
    {
        final Set<Locale> locales = new LinkedHashSet<Locale>();
        for (final Bundle bundle : scan(true))
        {
            if (bundle.baseName.equals(baseName))
            {
                locales.add(bundle.locale);
            }
        }
        return locales;
    }

    /**
     * @return the workspace files of the bundles of that base name
     */
    public Collection<IFile> getAllResourceFiles(final String baseName)
    {
        final List<IFile> files = new ArrayList<IFile>();
        for (final Bundle bundle : scan(false))
        {
            if (bundle.baseName.equals(baseName))
            {
                files.add(bundle.file);
            }
        }
        return files;
    }

    /**
     * @return the bundle of that base name that best matches the locale (the locale, then its
     *         parents up to the root, first on the build path for each), or null
     */
    protected IBundleResource getResourceBundle(final String baseName, final Locale locale)
    {
        final List<Bundle> bundles = scan(true);
        for (final Locale candidate : ResourceBundle.Control.getNoFallbackControl(
                ResourceBundle.Control.FORMAT_PROPERTIES).getCandidateLocales(baseName, locale))
        {
            for (final Bundle bundle : bundles)
            {
                if (bundle.baseName.equals(baseName) && bundle.locale.equals(candidate))
                {
                    return bundle;
                }
            }
        }
        return null;
    }

    private IJavaProject javaProject()
    {
        return JavaCore.create(project.getEclipseProject());
    }

    /**
     * The build path entries with variables resolved and application containers expanded; the JRE
     * and other system containers are left out.
     */
    private static List<IClasspathEntry> entries(final IJavaProject javaProject) throws CoreException
    {
        final List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        for (final IClasspathEntry entry : javaProject.getRawClasspath())
        {
            if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER)
            {
                final IClasspathContainer container = JavaCore.getClasspathContainer(entry.getPath(), javaProject);
                if (container != null && container.getKind() == IClasspathContainer.K_APPLICATION)
                {
                    entries.addAll(Arrays.asList(container.getClasspathEntries()));
                }
            }
            else if (entry.getEntryKind() == IClasspathEntry.CPE_VARIABLE)
            {
                final IClasspathEntry resolved = JavaCore.getResolvedClasspathEntry(entry);
                if (resolved != null)
                {
                    entries.add(resolved);
                }
            }
            else
            {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * @return the bundles in the order of the build path; an unreadable build path or jar gives none
     */
    private List<Bundle> scan(final boolean includeJarFiles)
    {
        final List<Bundle> found = new ArrayList<Bundle>();
        final IJavaProject javaProject = javaProject();
        final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        try
        {
            final IPath output = javaProject.getOutputLocation();
            for (final IClasspathEntry entry : entries(javaProject))
            {
                final IPath path = entry.getPath();
                final IResource member = root.findMember(path);
                if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && member instanceof IContainer)
                {
                    member.accept(resource -> {
                        if (resource.getType() == IResource.FILE && isBundleFile(resource.getFullPath()))
                        {
                            add(found, path, resource.getFullPath().makeRelativeTo(path).toString(),
                                    (IFile) resource, null);
                        }
                        return !resource.getFullPath().equals(output);
                    });
                }
                else if (includeJarFiles && entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY)
                {
                    scanJar(found, path, member != null ? member.getLocation().toFile() : path.toFile());
                }
            }
        }
        catch (final CoreException e)
        {
            // not a Java project, or its build path cannot be read: the bundles found so far
        }
        return found;
    }

    private void scanJar(final List<Bundle> found, final IPath path, final File jar)
    {
        if (!jar.isFile())
        {
            return;
        }
        try (ZipFile zip = new ZipFile(jar))
        {
            for (final Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
            {
                final ZipEntry entry = e.nextElement();
                if (!entry.isDirectory() && entry.getName().endsWith("." + fileExtension)) //$NON-NLS-1$
                {
                    add(found, path, entry.getName(), null, "jar:" + jar.toURI() + "!/" + entry.getName()); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        catch (final IOException e)
        {
            // not a readable jar: no bundles from it
        }
    }

    private boolean isBundleFile(final IPath path)
    {
        return fileExtension.equals(path.getFileExtension());
    }

    /**
     * Adds the bundle at {@code path} ("com/acme/messages_de.properties": base name
     * "com.acme.messages", locale "de") relative to its source folder or jar.
     */
    private void add(final List<Bundle> found, final IPath parent, final String path, final IFile file,
            final String jarUrl)
    {
        final String name = path.substring(0, path.length() - fileExtension.length() - 1);
        final int slash = name.lastIndexOf('/');
        final String[] parts = name.substring(slash + 1).split("_", -1); //$NON-NLS-1$
        int i = 1;
        while (i < parts.length && !isLocaleAt(parts, i))
        {
            i++;
        }
        final String base = name.substring(0, slash + 1) + String.join("_", Arrays.copyOf(parts, i)); //$NON-NLS-1$
        final Locale locale = i == parts.length ? Locale.ROOT
                : new Locale(parts[i], i + 1 < parts.length ? parts[i + 1] : "", //$NON-NLS-1$
                        i + 2 < parts.length ? String.join("_", Arrays.copyOfRange(parts, i + 2, parts.length)) : ""); //$NON-NLS-1$ //$NON-NLS-2$
        found.add(new Bundle(parent, base.replace('/', '.'), locale, file, jarUrl));
    }

    /**
     * @return whether parts[i..] are a locale: an ISO language, then a country (empty only before a
     *         variant), then a variant
     */
    private static boolean isLocaleAt(final String[] parts, final int i)
    {
        return LANGUAGES.contains(parts[i]) && (i + 1 == parts.length || parts[i + 1].matches("[A-Z]{2}|[0-9]{3}") //$NON-NLS-1$
                || parts[i + 1].isEmpty() && i + 2 < parts.length);
    }

    private void resourceChanged(final IResourceChangeEvent event)
    {
        final IResourceDelta delta = event.getDelta() == null ? null
                : event.getDelta().findMember(project.getEclipseProject().getFullPath());
        if (delta == null || listeners.isEmpty())
        {
            return;
        }
        final List<IPath> folders = new ArrayList<IPath>();
        final IPath output;
        try
        {
            output = javaProject().getOutputLocation();
            for (final IClasspathEntry entry : javaProject().getRawClasspath())
            {
                if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE)
                {
                    folders.add(entry.getPath());
                }
            }
            final Predicate<IPath> watched = path -> path != null && isBundleFile(path) && !output.isPrefixOf(path)
                    && folders.stream().anyMatch(f -> f.isPrefixOf(path));
            delta.accept(d -> {
                if (d.getResource().getType() == IResource.FILE && watched.test(d.getFullPath()))
                {
                    fire(d, watched);
                }
                return true;
            });
        }
        catch (final CoreException e)
        {
            // not a Java project: no source folders to watch
        }
    }

    /**
     * A move within the watched files is told once, as moved, with the new file.
     */
    private void fire(final IResourceDelta delta, final Predicate<IPath> watched)
    {
        final FileEvent event = new FileEvent((IFile) delta.getResource());
        final int flags = delta.getFlags();
        for (final EnvFileListener listener : listeners)
        {
            if (delta.getKind() == IResourceDelta.ADDED
                    && ((flags & IResourceDelta.MOVED_FROM) == 0 || !watched.test(delta.getMovedFromPath())))
            {
                listener.fileAdded(event);
            }
            else if (delta.getKind() == IResourceDelta.REMOVED)
            {
                if ((flags & IResourceDelta.MOVED_TO) != 0 && watched.test(delta.getMovedToPath()))
                {
                    listener.fileMoved(new FileEvent(ResourcesPlugin.getWorkspace().getRoot().getFile(delta.getMovedToPath())));
                }
                else
                {
                    listener.fileRemoved(event);
                }
            }
            else if (delta.getKind() == IResourceDelta.CHANGED
                    && (flags & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) != 0)
            {
                listener.fileChanged(event);
            }
        }
    }

    /**
     * A bundle file found: a workspace file, or an entry of a jar.
     */
    private static final class Bundle implements IBundleResource
    {
        private final IPath parent;
        private final String baseName;
        private final Locale locale;
        private final IFile file;
        private final String jarUrl;

        Bundle(final IPath parent, final String baseName, final Locale locale, final IFile file, final String jarUrl)
        {
            this.parent = parent;
            this.baseName = baseName;
            this.locale = locale;
            this.file = file;
            this.jarUrl = jarUrl;
        }

        @Override
        public IResource getUnderlyingResource()
        {
            return file;
        }

        @Override
        public URL getBestMatchURL()
        {
            try
            {
                return file != null ? file.getLocationURI().toURL() : new URL(jarUrl);
            }
            catch (final MalformedURLException e)
            {
                return null;
            }
        }
    }
}
