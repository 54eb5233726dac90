// Stands in for Material's AnimationUtils.lerp.
package animation;

public final class Interpolation {
    public static int lerp(float fraction, int start, int end) {
        return start + Math.round(fraction * (end - start));
    }
}
