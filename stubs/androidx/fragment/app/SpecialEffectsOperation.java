// Stands in for androidx.fragment's SpecialEffectsController operation (type only).
package androidx.fragment.app;

public class SpecialEffectsOperation {
}
