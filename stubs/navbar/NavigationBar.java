// Stands in for Material's NavigationBarView (bottom navigation): a button per item of its menu; a tap performs the
// item, which goes to the menu's callback (FilesActionHandler, as the code has it) and so to the listener.
package navbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import app.ui.FilesActionHandler;

import menu.MenuBuilder;
import menu.MenuEntry;

public class NavigationBar extends LinearLayout {
    public final MenuBuilder menu;
    public OnItemSelectedListener listener;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new MenuBuilder(context);
        menu.callback = new FilesActionHandler(this);
    }

    public void inflateMenu(int menuRes) {
        new MenuInflater(getContext()).inflate(menuRes, menu);
        for (MenuEntry item : menu.items) {
            Button button = new Button(getContext());
            button.setId(item.id);
            button.setText(item.title);
            // A tap only performs the item: unlike Material's NavigationBarView, no item becomes
            // checked, and this class never calls listener.
            button.setOnClickListener(v -> menu.performItemAction(item, 0));
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
