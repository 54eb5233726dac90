/*
 * Holds three ten-limb coordinate arrays; the no-argument constructor gives all zeros, and the
 * copy constructor clones each array, so the copy shares no storage with the original.
 */
package points;

/** A point's three coordinates, ten limbs each. */
public final class ProjectivePoint {
    public final long[] x;
    public final long[] y;
    public final long[] z;

    public ProjectivePoint() {
        this(new long[10], new long[10], new long[10]);
    }

    public ProjectivePoint(ProjectivePoint other) {
        this(other.x.clone(), other.y.clone(), other.z.clone());
    }

    private ProjectivePoint(long[] x, long[] y, long[] z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
