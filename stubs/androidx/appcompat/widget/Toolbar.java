// Stands in for appcompat's Toolbar: a bar holding its ActionMenuView (e), the menu host (K) and the item-click
// listener (M) that an action bar sets.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.core.view.MenuHostHelper;

import menu.MenuBuilder;

public class Toolbar extends LinearLayout {
    public final ActionMenuView e;
    public final MenuHostHelper K = new MenuHostHelper();
    public OnMenuItemClickListener M;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        e = new ActionMenuView(context);
        e.E = new MenuViewItemClickListener(this);
        addView(e);
    }

    public MenuBuilder getMenu() {
        return e.getMenu();
    }

    /** Stands in for Toolbar.OnMenuItemClickListener (its method is inlined into CompatDelegate). */
    public interface OnMenuItemClickListener {
    }
}
