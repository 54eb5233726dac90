// Stands in for Tink's Field25519 (ten-limb numbers mod 2^255 - 19); hands the work on to Tink's own, which is
// package-private there.
package runtime;

import java.lang.reflect.Method;

public final class Field25519 {
    private static final Method MULT;

    static {
        try {
            MULT = Class.forName("com.google.crypto.tink.internal.Field25519")
                    .getDeclaredMethod("mult", long[].class, long[].class, long[].class);
            MULT.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** out = a * b. */
    public static void multiply(long[] out, long[] a, long[] b) {
        try {
            MULT.invoke(null, out, a, b);
        } catch (ReflectiveOperationException e) {
            // A failure inside Tink's method arrives wrapped in InvocationTargetException, so
            // callers get this IllegalStateException rather than the original exception.
            throw new IllegalStateException(e);
        }
    }
}
