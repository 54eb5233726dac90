/*
 * A key-value pair fixed at construction; only its two link fields change, and the map that chains
 * the entry sets them.
 */
package app.linkedmap;

import java.util.Map;

/**
 * One entry of a {@link LinkedMap}, linked to its neighbours in insertion order.
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
public class LinkedEntry<K, V> implements Map.Entry<K, V> {

    public final K key;
    public final V value;
    /**
     * Null until a map links the entry; this class never sets them.
     */
    public LinkedEntry<K, V> next;
    public LinkedEntry<K, V> previous;

    public LinkedEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return this.key;
    }

    @Override
    public V getValue() {
        return this.value;
    }

    @Override
    public V setValue(V value) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LinkedEntry<?, ?>)) {
            return false;
        }
        LinkedEntry<?, ?> entry = (LinkedEntry<?, ?>) o;
        // Only another LinkedEntry can be equal, and key and value must be non-null, since both
        // are dereferenced.
        return this.key.equals(entry.key) && this.value.equals(entry.value);
    }

    @Override
    public int hashCode() {
        // The XOR of the two hashes, so entries equal by key and value always hash alike.
        return this.key.hashCode() ^ this.value.hashCode();
    }

    @Override
    public String toString() {
        return this.key + "=" + this.value;
    }
}
