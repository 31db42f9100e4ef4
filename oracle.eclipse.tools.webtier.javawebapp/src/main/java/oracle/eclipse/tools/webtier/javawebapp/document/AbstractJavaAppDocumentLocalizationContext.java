/*
 * Base class for the localization context that a java app technology attaches to one document. It
 * owns two range stores: bundle names as strings and locales. One shared listener copies each
 * store change into a queue. flushQueuedEvents hands everything queued to the registered listeners
 * as a single event and then empties the queue, so store edits can be batched and announced later.
 * Locale resolution goes to the injected localizer. Subclasses supply the ordering between
 * contexts through compareTo.
 */
package oracle.eclipse.tools.webtier.javawebapp.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.application.common.services.appservices.IAppLocalizer;
import oracle.eclipse.tools.application.common.services.appservices.IBundleResource;
import oracle.eclipse.tools.application.common.services.documentservices.DOMUtil;
import oracle.eclipse.tools.application.common.services.documentservices.IDocumentLocalizationContext;
import oracle.eclipse.tools.application.common.services.documentservices.LocalizationRangeStore;
import oracle.eclipse.tools.application.common.services.documentservices.internal.IDocumentLocalizationContextWorkingCopy;
import oracle.eclipse.tools.common.services.document.AbstractDocumentService;
import oracle.eclipse.tools.common.services.document.IDocument;
import oracle.eclipse.tools.common.services.project.technology.ITechnologyExtensionIdentifier;

/**
 * Common implementation of a java app support localization context.
 * 
 */
public abstract class AbstractJavaAppDocumentLocalizationContext extends AbstractDocumentService implements IDocumentLocalizationContextWorkingCopy, Comparable<IDocumentLocalizationContext> {
    
    private final ITechnologyExtensionIdentifier _id;
    private final IAppLocalizer _localizer;
    protected final DOMUtil _domUtil;
    protected final LocalizationRangeStore<String> _bundleStore;
    protected final LocalizationRangeStore<Locale> _localeStore;
    
    /**
     * A copy-on-write list, so fireEvent can iterate while a listener adds or removes listeners
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ILocalizationListener> _listeners;
    /**
     * Shared with RangeStoreListener. Every read and write of this queue is synchronized on the
     * list itself, both when a store change is queued and when the queue is flushed.
     */
    private final List<LocalizationChange> _queuedChangeEvents;
    private final RangeStoreListener _rangeStoreListener; 

    public AbstractJavaAppDocumentLocalizationContext(IDocument doc, ITechnologyExtensionIdentifier id, 
            IAppLocalizer localizer) {
        super(doc);
        _id = id;
        _localizer = localizer;
        _domUtil = new DOMUtil();        
        
        _queuedChangeEvents = new ArrayList<LocalizationChange>();
        _listeners = new CopyOnWriteArrayList<ILocalizationListener>();
        // The listener must exist before the stores below register it.
        _rangeStoreListener = new RangeStoreListener(_queuedChangeEvents);
        
        // Each store is tagged with the change type its events carry, so one listener instance can
        // serve both stores.
        _bundleStore = new LocalizationRangeStore<String>("", LocalizationChange.Type.BUNDLE);
        _bundleStore.addListener(_rangeStoreListener);
        _localeStore = new LocalizationRangeStore<Locale>(new Locale(""), LocalizationChange.Type.LOCALE);
        _localeStore.addListener(_rangeStoreListener);
    }

    /**
     * A static nested class, so it holds only the queue and not the enclosing context. It only
     * records changes; delivery waits for flushQueuedEvents.
     */
    private static class RangeStoreListener implements LocalizationRangeStore.IRangeStoreListener {
        
        private final List<LocalizationChange> _queuedChangeEvents;
        
        public RangeStoreListener(List<LocalizationChange> queuedChangeEvents) {
            _queuedChangeEvents = queuedChangeEvents;
        }
        
        @Override
        public void changeOccurred(LocalizationRangeStore.RangeStoreChangeEvent event) {
            synchronized (_queuedChangeEvents) {
                _queuedChangeEvents.add(event.getChange());
            }
        }
    }

    @Override
    public String getImplicitBundleName(final int offset) {
        return null;
    }

    protected String getDefaultBundleName() {
        return _localizer.getDefaultBaseName();
    }

    /**
     * Subclasses return useMeBefore() to sort this context ahead of other, or useMeAfter() to sort
     * it behind.
     */
    @Override
    public abstract int compareTo(IDocumentLocalizationContext other);
    
    /**
     * Helper to indicate a negative compare result.
     */
    protected final int useMeBefore() {
        return -1;
    }
    
    /**
     * Helper to indicate a positive compare result.
     */
    protected final int useMeAfter() {
        return 1;
    }

    public final ITechnologyExtensionIdentifier getOwner() {
        return _id;
    }

    /**
     * The offset is not used here; the result depends only on the preferred locales passed to the
     * localizer.
     */
    public Locale resolveLocale(int offset, List<Locale> preferredLocales) {
        return _localizer.resolveLocale(preferredLocales);
    }

    public Collection<Locale> getAvailableLocale() {
        return Collections.emptyList();
    }

    public LocalizationRangeStore<String> getBundleRangeStore() {
        return _bundleStore;
    }

    public LocalizationRangeStore<Locale> getLocaleRangeStore() {
        return _localeStore;
    }

    @Override
    public void dispose() {
        // Detaches the shared listener and drops registered listeners; events still in the queue
        // are not cleared.
        _localizer.dispose();
        _bundleStore.removeListener(_rangeStoreListener);
        _localeStore.removeListener(_rangeStoreListener);
        _listeners.clear();
    }

    @Override
    public final IBundleResource resolveBundle(int offset, String baseName, Locale locale) {
        // Final and always throws, so subclasses cannot offer bundle resolution.
        throw new UnsupportedOperationException("resolveBundle should not be called from individual JavaApp service" +
        		" adapters.  Use the main web apps context obtained from IDocument.getAdapter()");
    }

    @Override
    public void addListener(ILocalizationListener listener) {
        // addIfAbsent means a listener registered twice still receives each event only once.
        _listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(ILocalizationListener listener) {
        _listeners.remove(listener);
    }
    
    @Override
    public void flushQueuedEvents() {
        // The lock stays held while listeners run, so a store change from another thread waits
        // until every listener has returned.
        synchronized (_queuedChangeEvents) {
            if (!_queuedChangeEvents.isEmpty()) {
                fireEvent(new LocalizationChangeEvent(getDocument(), _queuedChangeEvents));
                _queuedChangeEvents.clear();
            }
        }

    }

    protected final void fireEvent(LocalizationChangeEvent event) {
        for (ILocalizationListener listener : _listeners) {
            listener.changeOccurred(event);
        }
    }
}
