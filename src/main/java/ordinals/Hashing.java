/*
 * Integer.hashCode returns the int itself, so hashState(5) is 5.
 */
package ordinals;

/** Hash codes of unboxed enum values. */
public final class Hashing {
    private Hashing() {
    }

    public static int hashState(int state) {
        return Integer.hashCode(state);
    }
}
