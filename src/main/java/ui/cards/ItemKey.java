/*
 * Identifies a file row by its id. Two keys are equal when their ids are equal and both ids
 * resolve to the same index in the owning FileAdapter; an id that is not present resolves to 0.
 */
package ui.cards;

public final class ItemKey {
    public final KeyedAdapter owner;
    public long key;

    public ItemKey(KeyedAdapter fileAdapter) {
        this.owner = fileAdapter;
    }

    public final boolean matches(Object obj) {
        if (!(obj instanceof ItemKey)) {
            return false;
        }
        ItemKey itemKey = (ItemKey) obj;
        return (getKey() == null ? itemKey.getKey() == null : getKey().equals(itemKey.getKey()))
                && findIndex() == itemKey.findIndex();
    }

    public final int findIndex() {
        long j = this.key;
        FileAdapter fileAdapter = (FileAdapter) owner;
        return fileAdapter.indexOfId(j);
    }

    public final Long getKey() {
        return key;
    }

    public final int hashBucket() {
        // Indexes 0 to 255 all hash to 0, and indexes 256 to 511 hash to 1.
        return findIndex() >>> 8;
    }

    public final boolean equals(Object obj) {
        return matches(obj);
    }

    public final int hashCode() {
        return hashBucket();
    }
}
