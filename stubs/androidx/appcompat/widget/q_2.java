// Stands in for appcompat's ActionMenuView.OnMenuItemClickListener (its method is inlined into CompatDelegate).
package androidx.appcompat.widget;

public interface q_2 {
}
