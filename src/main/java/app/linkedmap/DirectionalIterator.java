package app.linkedmap;

import java.util.Iterator;

/**
 * Iterator over the entries of a map from a start entry to an end entry, in either direction.
 * The map notifies its iterators of every removed entry, so they stay valid while entries are removed.
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
public abstract class DirectionalIterator<K, V> extends RemovalListener<K, V> implements Iterator<LinkedEntry<K, V>> {

    /**
     * Next entry to return.
     */
    public LinkedEntry<K, V> upcoming;
    /**
     * Entry at which the iteration ends.
     */
    public LinkedEntry<K, V> cursor;

    /**
     * Creates a new iterator that starts at {@code upcoming} and ends at {@code cursor}.
     */
    public DirectionalIterator(LinkedEntry<K, V> upcoming, LinkedEntry<K, V> cursor) {
        this.cursor = cursor;
        this.upcoming = upcoming;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onEntryRemoved(LinkedEntry<K, V> entry) {
        // The only remaining entry was removed, so iteration ends.
        if (this.cursor == entry && entry == this.upcoming) {
            this.upcoming = this.cursor = null;
        }
        if (this.cursor == entry) {
            // The end steps back toward the start. The cast means every subclass must be an
            // OrderedIterator.
            this.cursor = ((OrderedIterator<K, V>) this).order == 0 ?
                    this.cursor.previous : this.cursor.next;
        }
        if (this.upcoming == entry) {
            // Runs after the end is moved, so advance compares against the new end. The removed
            // entry's links are still intact here.
            this.upcoming = advance();
        }
    }

    @SuppressWarnings("unchecked")
    public final LinkedEntry<K, V> advance() {
        final LinkedEntry<K,V> upcoming = this.upcoming, tail = this.cursor;
        // Reaching the end entry, or having none, ends iteration. An empty map starts with no
        // upcoming entry.
        if (upcoming == tail || tail == null) {
            return null;
        }
        return ((OrderedIterator<K, V>) this).order == 0 ?
                upcoming.next : upcoming.previous;
    }

    @Override
    public final boolean hasNext() {
        return this.upcoming != null;
    }

    @Override
    public final LinkedEntry<K, V> next() {
        // end check is wrapped by hasNext
        final LinkedEntry<K, V> curr = this.upcoming;
        this.upcoming = advance();
        return curr;
    }
}
