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
    public g3_2 M;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        e = new ActionMenuView(context);
        e.E = new c3_2(this);
        addView(e);
    }

    public MenuBuilder getMenu() {
        return e.getMenu();
    }
}
