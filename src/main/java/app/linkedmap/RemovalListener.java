/*
 * A callback base type; a subclass supplies onEntryRemoved to react to removals.
 */
package app.linkedmap;

/**
 * Told by a {@link LinkedMap} of each entry it removes, before the entry is unlinked.
 */
public abstract class RemovalListener<K, V> {

    public abstract void onEntryRemoved(LinkedEntry<K, V> entry);
}
