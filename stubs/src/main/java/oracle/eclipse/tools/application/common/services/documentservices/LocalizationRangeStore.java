// Stand-in for the absent web-tools framework plug-in: the bundle or locale ranges of a document.
package oracle.eclipse.tools.application.common.services.documentservices;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.EventObject;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.eclipse.tools.application.common.services.documentservices.IDocumentLocalizationContext.LocalizationChange;

/**
 * Maps document offsets to a value (a bundle base name or a locale). The ranges are kept as a
 * sorted map from a start offset to the value that applies from there up to the next start offset;
 * the default value applies before the first one, and an override value, when set, applies
 * everywhere. Every change is told to the listeners as a {@link LocalizationChange} of this
 * store's type.
 */
public class LocalizationRangeStore<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final T defaultValue;
    private final LocalizationChange.Type type;
    private final TreeMap<Integer, T> ranges = new TreeMap<Integer, T>();
    private T overrideValue;

    /** Not serialized: listeners belong to the running session. */
    private transient CopyOnWriteArrayList<IRangeStoreListener> listeners = new CopyOnWriteArrayList<IRangeStoreListener>();

    /**
     * @param defaultValue the value before the first range
     * @param type the type of the changes this store fires
     */
    public LocalizationRangeStore(T defaultValue, LocalizationChange.Type type)
    {
        this.defaultValue = defaultValue;
        this.type = type;
    }

    public void addListener(IRangeStoreListener listener)
    {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(IRangeStoreListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Removes every range; fires a change if there were any.
     */
    public void clear()
    {
        final boolean changed;
        synchronized (this)
        {
            changed = !ranges.isEmpty();
            ranges.clear();
        }
        if (changed)
        {
            fireChange();
        }
    }

    public synchronized T getOverrideValue()
    {
        return overrideValue;
    }

    /**
     * @param value the value that applies everywhere, or null for none; fires a change if it
     *            differs from the current one
     */
    public void setOverrideValue(T value)
    {
        final boolean changed;
        synchronized (this)
        {
            changed = !Objects.equals(overrideValue, value);
            overrideValue = value;
        }
        if (changed)
        {
            fireChange();
        }
    }

    /**
     * @return a copy of the ranges: start offset to the value from there on
     */
    public synchronized SortedMap<Integer, T> getRanges()
    {
        return new TreeMap<Integer, T>(ranges);
    }

    /**
     * Replaces all ranges by the given ones; fires a change if they differ.
     */
    public void update(SortedMap<Integer, T> newRanges)
    {
        final boolean changed;
        synchronized (this)
        {
            changed = !ranges.equals(newRanges);
            ranges.clear();
            ranges.putAll(newRanges);
        }
        if (changed)
        {
            fireChange();
        }
    }

    private void fireChange()
    {
        final RangeStoreChangeEvent event = new RangeStoreChangeEvent(this, new LocalizationChange(type));
        for (final IRangeStoreListener listener : listeners)
        {
            listener.changeOccurred(event);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        listeners = new CopyOnWriteArrayList<IRangeStoreListener>();
    }

    /**
     * Told about changes of a range store.
     */
    public interface IRangeStoreListener
    {
        void changeOccurred(RangeStoreChangeEvent event);
    }

    /**
     * A change of a range store, with the store as its source.
     */
    public static class RangeStoreChangeEvent extends EventObject
    {
        private static final long serialVersionUID = 1L;

        private final transient LocalizationChange change;

        public RangeStoreChangeEvent(LocalizationRangeStore<?> source, LocalizationChange change)
        {
            super(source);
            this.change = change;
        }

        public LocalizationChange getChange()
        {
            return change;
        }
    }
}
