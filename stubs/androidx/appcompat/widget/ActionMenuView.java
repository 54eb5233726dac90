// Stands in for appcompat's ActionMenuView: shows a menu as an overflow button whose popup (presenter x) lists the
// items; the menu's callback is ActionMenuView.MenuBuilderCallback (app.dispatch.CompatDelegate), which hands on to
// z (the owner's menu callback) and E (the toolbar's item-click listener).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.dispatch.CompatDelegate;

import menu.MenuBuilder;
import menu.MenuCallback;

public class ActionMenuView extends LinearLayout {
    public ActionMenuPresenter x;
    public MenuCallback z;
    public OnMenuItemClickListener E;
    public final ImageButton overflowButton;

    public ActionMenuView(Context context) {
        super(context);
        // Only an overflow button is shown here, while appcompat's ActionMenuView also places the
        // items that fit as action buttons.
        overflowButton = new ImageButton(context);
        overflowButton.setImageResource(android.R.drawable.ic_menu_more);
        // a mode change is told before the overflow opens or closes
        overflowButton.setOnClickListener(view -> {
            MenuBuilder menu = getMenu();
            menu.changeMenuMode();
            if (!x.hideOverflowMenu()) {
                x.showOverflowMenu();
            }
        });
        addView(overflowButton);
    }

    public MenuBuilder getMenu() {
        if (x == null) {
            MenuBuilder menu = new MenuBuilder(getContext());
            menu.callback = new CompatDelegate(1, this);
            x = new ActionMenuPresenter(this, menu);
        }
        return x.g;
    }

    /** Stands in for ActionMenuView.OnMenuItemClickListener (its method is inlined into CompatDelegate). */
    public interface OnMenuItemClickListener {
    }
}
