// Stand-in for the absent web-tools framework plug-in: the localization context of a document.
package oracle.eclipse.tools.application.common.services.documentservices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import oracle.eclipse.tools.application.common.services.appservices.IBundleResource;
import oracle.eclipse.tools.common.services.document.IDocument;

/**
 * Says which resource bundle and locale apply at an offset of a document.
 */
public interface IDocumentLocalizationContext
{
    /**
     * @return the base name of the bundle that applies implicitly at the offset, or null
     */
    String getImplicitBundleName(int offset);

    IBundleResource resolveBundle(int offset, String baseName, Locale locale);

    void addListener(ILocalizationListener listener);

    void removeListener(ILocalizationListener listener);

    void dispose();

    /**
     * Told about batches of localization changes.
     */
    interface ILocalizationListener
    {
        void changeOccurred(LocalizationChangeEvent event);
    }

    /**
     * A change of the bundle or locale ranges of a document.
     */
    class LocalizationChange
    {
        /**
         * What changed.
         */
        public enum Type
        {
            BUNDLE, LOCALE
        }

        private final Type type;

        public LocalizationChange(Type type)
        {
            this.type = type;
        }

        public Type getType()
        {
            return type;
        }
    }

    /**
     * A batch of localization changes of one document.
     */
    class LocalizationChangeEvent
    {
        private final IDocument document;
        private final List<LocalizationChange> changes;

        /**
         * @param changes copied, so the caller may reuse the list
         */
        public LocalizationChangeEvent(IDocument document, List<LocalizationChange> changes)
        {
            this.document = document;
            this.changes = Collections.unmodifiableList(new ArrayList<LocalizationChange>(changes));
        }

        public IDocument getDocument()
        {
            return document;
        }

        public List<LocalizationChange> getChanges()
        {
            return changes;
        }
    }
}
