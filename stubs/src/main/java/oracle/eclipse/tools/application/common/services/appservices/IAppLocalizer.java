// Stand-in for the absent web-tools framework plug-in: the application localization service.
package oracle.eclipse.tools.application.common.services.appservices;

import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.eclipse.tools.application.common.services.webapp.javasrc.ParentAndResource;
import oracle.eclipse.tools.common.services.project.FileEvent;
import oracle.eclipse.tools.common.services.project.app.services.IAppService;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtensionIdentifier;

import org.eclipse.core.resources.IFile;

/**
 * Project-level service for Java resource bundles. Localizers are ordered by their natural
 * ordering; the first in that order is asked first.
 */
public interface IAppLocalizer extends IAppService, Comparable<IAppLocalizer>
{
    Locale resolveLocale(List<Locale> preferredLocales);

    void dispose();

    Set<String> getAllBaseNames();

    Set<String> getAllBaseNames(boolean includeJarFiles);

    Set<ParentAndResource> getAllBaseNamesWithParents(boolean includeJarFiles);

    Collection<Locale> getAvailableLocales(String baseName);

    Collection<IFile> getBundleFiles(String baseName);

    IBundleResource resolveBundle(String baseName, Locale locale);

    ITechnologyExtensionIdentifier getOwner();

    String getDefaultBaseName();

    void addListener(IAppLocalizationChangeListener listener);

    void removeListener(IAppLocalizationChangeListener listener);

    /**
     * A localizer that keeps this default states no preference: against another such localizer it
     * compares equal (a stable sort keeps the composed order); against one that declares its own
     * compareTo it takes the reverse of that localizer's answer, so the order stays consistent.
     */
    @Override
    default int compareTo(IAppLocalizer other)
    {
        try
        {
            if (other == this || other.getClass().getMethod("compareTo", IAppLocalizer.class).isDefault()) //$NON-NLS-1$
            {
                return 0;
            }
        }
        catch (NoSuchMethodException e)
        {
            return 0;
        }
        return -Integer.signum(other.compareTo(this));
    }

    /**
     * Told when a bundle file of a localizer is added, changed, moved or removed.
     */
    interface IAppLocalizationChangeListener
    {
        void changeOccurred(AppLocalizationChangeEvent event);
    }

    /**
     * A change of a bundle file, with the localizer as its source.
     */
    class AppLocalizationChangeEvent extends EventObject
    {
        private static final long serialVersionUID = 1L;

        private final transient FileEvent fileEvent;

        public AppLocalizationChangeEvent(IAppLocalizer source, FileEvent fileEvent)
        {
            super(source);
            this.fileEvent = fileEvent;
        }

        public FileEvent getFileEvent()
        {
            return fileEvent;
        }
    }
}
