// Stands in for appcompat's Toolbar menu-view item-click listener (its toolbar e); CompatDelegate does its work.
package androidx.appcompat.widget;

public final class MenuViewItemClickListener implements ActionMenuView.OnMenuItemClickListener {
    public final Toolbar e;

    public MenuViewItemClickListener(Toolbar toolbar) {
        this.e = toolbar;
    }
}
