package app.linkedmap;

import java.util.HashMap;

/**
 * An associative map that provides quick access both positional indexing via iterators
 * as well as key-based indexing.
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
public final class IndexedLinkedMap<K, V> extends LinkedMap<K, V> {

    /**
     * Maps each key to its list entry. put and remove update it together with the list.
     */
    public final HashMap<K, LinkedEntry<K, V>> index;

    /**
     * Creates a new empty map.
     */
    public IndexedLinkedMap() {
        this.index = new HashMap<>();
    }

    @Override
    public LinkedEntry<K, V> findEntry(Object key) {
        return this.index.get(key);
    }

    /**
     * Finds duplicates through the index instead of a scan. A duplicate key keeps its old value,
     * and that value is returned.
     */
    @Override
    public V put(K key, V value) {
        // do not allow re-add
        final LinkedEntry<K, V> item = findEntry(key);
        if (item != null) {
            return item.value;
        }
        final HashMap<K, LinkedEntry<K, V>> index = this.index;
        final LinkedEntry<K, V> inserted = new LinkedEntry<>(key, value);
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
        index.put(key, inserted);
        return null;
    }

    @Override
    public V remove(Object key) {
        // super.remove locates the entry through the index, so the key must be dropped only
        // afterwards.
        V value = super.remove(key);
        this.index.remove(key);
        return value;
    }
}
