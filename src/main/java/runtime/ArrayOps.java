package runtime;

/** Field arithmetic on ten-limb numbers. */
public final class ArrayOps {
    /** out = a * b; the Ed25519 field arithmetic is not in the build yet. */
    public static void multiply(long[] out, long[] a, long[] b) {
        throw new UnsupportedOperationException("field multiplication");
    }
}
