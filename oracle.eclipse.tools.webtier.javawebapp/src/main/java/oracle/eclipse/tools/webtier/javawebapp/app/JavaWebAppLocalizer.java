/*
 * A package-private JavaLocalizer for one project that answers bundle lookups through the
 * inherited getResourceBundle. It reports no base names and no default base name, and it refuses
 * locale resolution.
 */
package oracle.eclipse.tools.webtier.javawebapp.app;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import oracle.eclipse.tools.application.common.services.appservices.IBundleResource;
import oracle.eclipse.tools.common.services.project.Project;
import oracle.eclipse.tools.webtier.common.services.webapp.JavaLocalizer;

/**
 * This class is used to compose the java localizer with the application
 * localizer service
 * 
 */
final class JavaWebAppLocalizer extends JavaLocalizer {

    public JavaWebAppLocalizer(Project project) {
        super(project);
    }

    public IBundleResource resolveBundle(String baseName, Locale locale) {
        // The base name and locale are passed on unchanged, so lookup and fallback follow
        // JavaLocalizer.
        return getResourceBundle(baseName, locale);
    }

    public Locale resolveLocale(List<Locale> userPreferredLocales) {
        // Always throws, whatever list is given.
        throw new UnsupportedOperationException("Don't use this");
    }

    public Collection<String> getBaseNames() {
        // Always an empty, unmodifiable list.
        return Collections.emptyList();
    }

    public String getDefaultBaseName() {
        // Null signals that there is no default base name.
        return null;
    }

}
