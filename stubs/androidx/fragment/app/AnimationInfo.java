// Stands in for androidx.fragment's animation holder of a special-effects operation (type only).
package androidx.fragment.app;

public class AnimationInfo {
}
