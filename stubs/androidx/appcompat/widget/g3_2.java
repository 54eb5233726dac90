// Stands in for appcompat's Toolbar.OnMenuItemClickListener (its method is inlined into CompatDelegate).
package androidx.appcompat.widget;

public interface g3_2 {
}
