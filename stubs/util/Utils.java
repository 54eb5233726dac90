// Stands in for androidx.core's MathUtils.clamp.
package util;

public final class Utils {
    public static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
}
