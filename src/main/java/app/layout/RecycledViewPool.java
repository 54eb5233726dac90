/*
 * Maps each int view type to one ScrapBucket, created on first request and kept in scrapHeaps, so
 * later calls for that type return the same bucket.
 */
package app.layout;

import android.util.SparseArray;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class RecycledViewPool {
    public int attachCount = 0;
    public final SparseArray scrapHeaps = new SparseArray();
    /**
     * Membership is by reference identity, not equals.
     */
    public final Set registeredHolders = Collections.newSetFromMap(new IdentityHashMap());

    public final ScrapBucket getScrapForType(int vtype) {
        ScrapBucket bucket = (ScrapBucket) scrapHeaps.get(vtype);
        if (bucket == null) {
            bucket = new ScrapBucket();
            scrapHeaps.put(vtype, bucket);
        }
        return bucket;
    }
}
