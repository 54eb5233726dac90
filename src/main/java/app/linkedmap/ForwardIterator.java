package app.linkedmap;

import java.util.Iterator;

/**
 * Ascending iterator over a map.
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
public final class ForwardIterator<K, V> extends RemovalListener<K, V> implements Iterator<LinkedEntry<K, V>> {

    public final LinkedMap<K, V> map;
    public LinkedEntry<K, V> current;
    public boolean atStart;

    /**
     * Creates a new iterator for a certain map that will only traverse upwards.
     *
     * @param map The map to iterate.
     */
    public ForwardIterator(LinkedMap<K, V> map) {
        this.atStart = true;
        this.map = map;
    }

    @Override
    public void onEntryRemoved(LinkedEntry<K, V> entry) {
        final LinkedEntry<K, V> current = this.current;
        // if current was removed, step back to its predecessor, or to the start if there is none
        if (entry == current) {
            // Stepping back makes the next call return the removed entry's successor. This relies
            // on previous still being set when notified.
            this.atStart = (this.current = current.previous) == null;
        }
    }

    @Override
    public boolean hasNext() {
        if (this.atStart) {
            // Before the first next, hasNext only checks that the map is non-empty.
            return this.map.head != null;
        }
        final LinkedEntry<K, V> current = this.current;
        return current != null && current.next != null;
    }

    @Override
    public LinkedEntry<K, V> next() {
        final LinkedEntry<K, V> next;
        if (this.atStart) {
            this.atStart = false;
            next = this.map.head;
        } else {
            final LinkedEntry<K, V> curr = this.current;
            // Past the end, next returns null instead of throwing.
            next = curr != null ? curr.next : null;
        }
        return this.current = next;
    }
}
