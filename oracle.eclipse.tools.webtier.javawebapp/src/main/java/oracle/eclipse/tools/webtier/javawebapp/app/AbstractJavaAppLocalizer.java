/*
 * An abstract application localizer that forwards only disposal, locale resolution and the default
 * base name to a wrapped Localizer, and reports the identifier given at construction as its owner.
 * Bundle lookups, base-name listings, available locales and listener registration all throw
 * UnsupportedOperationException, directing callers to the java web app localizer. Several of those
 * throwing methods are final, so subclasses cannot supply them. Subclasses must define compareTo,
 * and the class offers fixed -1 and 1 results for ordering before or after another localizer.
 */
package oracle.eclipse.tools.webtier.javawebapp.app;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.eclipse.tools.application.common.services.appservices.IAppLocalizer;
import oracle.eclipse.tools.application.common.services.appservices.IBundleResource;
import oracle.eclipse.tools.application.common.services.webapp.javasrc.ParentAndResource;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtensionIdentifier;
import oracle.eclipse.tools.webtier.common.services.webapp.Localizer;

import org.eclipse.core.resources.IFile;

public abstract class AbstractJavaAppLocalizer implements IAppLocalizer,
        Comparable<IAppLocalizer> {
    /**
     * Target of every delegated call; disposing this object disposes it too.
     */
    private final Localizer _localizer;
    /**
     * Returned unchanged by getOwner.
     */
    private ITechnologyExtensionIdentifier _id;

    /**
     * Neither argument is checked, so a null localizer shows up only later as a
     * NullPointerException in a delegating method.
     */
    protected AbstractJavaAppLocalizer(ITechnologyExtensionIdentifier id,
            Localizer localizer) {
        _localizer = localizer;
        _id = id;
    }

    @Override
    public final void dispose() {
        _localizer.dispose();
    }

    @Override
    public final Set<String> getAllBaseNames() {
        throw new UnsupportedOperationException(
                "Use the java web app localizer instead");
    }

    @Override
    public final Set<String> getAllBaseNames(boolean includeJarFiles) {
        throw new UnsupportedOperationException(
                "Use the java web app localizer instead");
    }

    @Override
    public Set<ParentAndResource> getAllBaseNamesWithParents(
            boolean includeJarFiles) {
        throw new UnsupportedOperationException(
                "Use the java web app localizer instead");
    }

    @Override
    public final Collection<Locale> getAvailableLocales(String baseName) {
        throw new UnsupportedOperationException(
                "Use the java web app localizer instead");
    }

    @Override
    public ITechnologyExtensionIdentifier getOwner() {
        return _id;
    }

    @Override
    public final IBundleResource resolveBundle(String baseName, Locale locale) {
        throw new UnsupportedOperationException(
                "Use the java web app localizer instead");
    }

    @Override
    public Collection<IFile> getBundleFiles(String baseName) {
        throw new UnsupportedOperationException(
                "Use the java web app localizer instead");
    }

    /**
     * A negative compareTo result orders this localizer before the other one.
     */
    protected final int useMeBefore() {
        return -1;
    }

    /**
     * A positive compareTo result orders this localizer after the other one.
     */
    protected final int useMeAfter() {
        return 1;
    }

    @Override
    public Locale resolveLocale(List<Locale> preferredLocale) {
        // The chosen locale is whatever the wrapped localizer picks from the preference list.
        return _localizer.resolveLocale(preferredLocale);
    }

    /**
     * Subclasses decide the ordering, typically by returning useMeBefore() or useMeAfter().
     */
    @Override
    public abstract int compareTo(IAppLocalizer other);

    @Override
    public String getDefaultBaseName() {
        return _localizer.getDefaultBaseName();
    }

    @Override
    public final void addListener(IAppLocalizationChangeListener listener) {
        throw new UnsupportedOperationException(
                "Use the java web app localizer instead");
    }

    /**
     * Unlike addListener this is not final, so a subclass may override it.
     */
    @Override
    public void removeListener(IAppLocalizationChangeListener listener) {
        throw new UnsupportedOperationException(
                "Use the java web app localizer instead");
    }
}
