/*
 * Per-type scrap list with a cap value of 5 and two nanosecond timestamps, both starting at zero.
 */
package app.layout;

import java.util.ArrayList;

public final class ScrapBucket {
    public final ArrayList scraps = new ArrayList();
    public final int maxScraps = 5;
    public long firstUsedNanos = 0;
    public long lastUsedNanos = 0;

    public ScrapBucket() {
    }
}
