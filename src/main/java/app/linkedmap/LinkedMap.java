package app.linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * An associative map that provides quick access via iterators only.
 * Linked maps are not sorted - instead they maintain the order in
 * which entries were inserted in their iterators.
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
public class LinkedMap<K, V> implements Iterable<LinkedEntry<K, V>> {

    /**
     * Weak keys let unreferenced iterators be collected without being unregistered.
     */
    public final WeakHashMap<RemovalListener<K, V>, Boolean> iterators;
    public int size;
    public LinkedEntry<K, V> head;
    public LinkedEntry<K, V> tail;

    /**
     * Creates a new empty map.
     */
    public LinkedMap() {
        this.iterators = new WeakHashMap<>();
        this.size = 0;
    }

    /**
     * Linear scan from head. A null stored key throws once the scan reaches it.
     */
    public LinkedEntry<K, V> findEntry(Object key) {
        for (LinkedEntry<K, V> link = this.head; link != null; link = link.next) {
            if (link.key.equals(key)) {
                return link;
            }
        }
        return null;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LinkedMap<?, ?>)) {
            return false;
        }

        LinkedMap<?, ?> link = (LinkedMap<?, ?>) o;
        if (this.size != link.size) {
            return false;
        }

        // Entries are compared pairwise in insertion order, so the same content in another order
        // is unequal.
        Iterator<?> mine = this.iterator();
        Iterator<?> that = link.iterator();
        while (mine.hasNext() && that.hasNext()) {
            Map.Entry<?, ?> first = (Map.Entry<?, ?>) mine.next();
            Object next = that.next();
            if (first == null && next != null || first != null && !first.equals(next)) {
                return false;
            }
        }
        return !mine.hasNext() && !that.hasNext();
    }

    /**
     * Inserts an entry at the end of the iterator.
     * Note that a duplicate call with the same key will have no effect.
     *
     * @param key   The key to index the entry with.
     * @param value The value to map to the key.
     *
     * @return The previous value associated with <tt>key</tt>, or <tt>null</tt>
     * if there was no mapping for <tt>key</tt>. Note that a <tt>null</tt> return
     * can also indicate that the map previously associated <tt>null</tt> with <tt>key</tt>.
     */
    public V put(K key, V value) {
        // do not allow re-add
        final LinkedEntry<K, V> item = findEntry(key);
        if (item != null) {
            return item.value;
        }
        final LinkedEntry<K, V> inserted = new LinkedEntry<>(key, value);
        // Only new keys grow size, because duplicates return above.
        this.size++;
        final LinkedEntry<K, V> tail = this.tail;
        // link new entry to current tail
        if (tail == null) {
            this.head = inserted;
        } else {
            tail.next = inserted;
            inserted.previous = tail;
        }
        // mark new tail
        this.tail = inserted;
        return null;
    }

    public V remove(Object key) {
        final LinkedEntry<K, V> link = findEntry(key);
        if (link == null) {
            return null;
        }
        this.size--;
        final WeakHashMap<RemovalListener<K, V>, Boolean> iterators = this.iterators;
        if (!iterators.isEmpty()) {
            for (RemovalListener<K, V> iterator : iterators.keySet()) {
                // Listeners are notified before unlinking, so the entry's previous and next links
                // are still there for them to step over.
                iterator.onEntryRemoved(link);
            }
        }
        final LinkedEntry<K, V> before = link.previous, after = link.next;
        if (before != null) {
            before.next = after;
        } else {
            this.head = after;
        }
        // link.next is still the original successor, the same as after.
        if (link.next != null) {
            link.next.previous = before;
        } else {
            this.tail = before;
        }
        // Clearing the links detaches the removed entry from its neighbours.
        link.next = link.previous = null;
        return link.value;
    }

    @Override
    public final int hashCode() {
        // The sum is order-independent, and int overflow wraps around.
        int sum = 0;
        final Iterator<LinkedEntry<K, V>> ite = iterator();
        while (ite.hasNext()) {
            sum += ite.next().hashCode();
        }
        return sum;
    }

    @Override
    public final Iterator<LinkedEntry<K, V>> iterator() {
        // Every call registers another listener, including those made by hashCode and toString.
        // Each stays registered until collected.
        final OrderedIterator<K, V> ascending = new OrderedIterator<>(this.head, this.tail, 0);
        this.iterators.put(ascending, false);
        return ascending;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("[");
        for (final Iterator<LinkedEntry<K, V>> ite = iterator(); ite.hasNext();) {
            builder.append(ite.next().toString());
            if (ite.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
