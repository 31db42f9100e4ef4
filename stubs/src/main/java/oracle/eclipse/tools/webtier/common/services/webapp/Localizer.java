// Stand-in for the absent web-tools framework plug-in: base class of the resource bundle localizers.
package oracle.eclipse.tools.webtier.common.services.webapp;

import java.util.List;
import java.util.Locale;

/**
 * Finds the locale and the default bundle base name of an application.
 */
public abstract class Localizer
{
    /**
     * @return the first locale the application supports among the preferred ones, or null
     */
    public abstract Locale resolveLocale(List<Locale> preferredLocales);

    /**
     * @return the default bundle base name, or null
     */
    public abstract String getDefaultBaseName();

    /**
     * Releases the localizer. This implementation does nothing.
     */
    public void dispose()
    {
    }
}
