// Stands in for appcompat's Toolbar menu-view item-click listener (its toolbar e); CompatDelegate does its work.
package androidx.appcompat.widget;

public final class c3_2 implements q_2 {
    public final Toolbar e;

    public c3_2(Toolbar toolbar) {
        this.e = toolbar;
    }
}
