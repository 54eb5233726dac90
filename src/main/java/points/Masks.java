package points;

/** A point's three coordinates, ten limbs each. */
public final class Masks {
    public final long[] x;
    public final long[] y;
    public final long[] z;

    public Masks() {
        this(new long[10], new long[10], new long[10]);
    }

    public Masks(Masks other) {
        this(other.x.clone(), other.y.clone(), other.z.clone());
    }

    private Masks(long[] x, long[] y, long[] z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
