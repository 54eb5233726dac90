// Stands in for appcompat's MenuItemImpl: an item of a MenuBuilder; a click goes to its listener, then to the
// menu's callback, then to its intent.
package menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class MenuEntry implements MenuItem {
    public final MenuBuilder menu;
    public final int group;
    public final int id;
    public final int order;
    public CharSequence title;
    public CharSequence titleCondensed;
    public Drawable icon;
    public Intent intent;
    public char numericShortcut;
    public char alphabeticShortcut;
    public boolean checkable;
    public boolean checked;
    public boolean visible = true;
    public boolean enabled = true;
    public int showAsAction;
    public SubMenuModel subMenu;
    public View actionView;
    public ActionProvider actionProvider;
    public OnMenuItemClickListener clickListener;
    public OnActionExpandListener expandListener;
    public boolean expanded;

    public MenuEntry(MenuBuilder menu, int group, int id, int order, CharSequence title) {
        this.menu = menu;
        this.group = group;
        this.id = id;
        this.order = order;
        this.title = title;
    }

    public boolean invoke() {
        if (clickListener != null && clickListener.onMenuItemClick(this)) {
            return true;
        }
        if (menu.dispatchMenuItemSelected(menu, this)) {
            return true;
        }
        if (intent != null) {
            // Starting the activity is not guarded; appcompat catches ActivityNotFoundException,
            // logs it and goes on to the action provider's default action, which this stub never
            // tries.
            menu.context.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public int getItemId() {
        return id;
    }

    @Override
    public int getGroupId() {
        return group;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        return setTitle(menu.context.getString(title));
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        titleCondensed = title;
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return titleCondensed != null ? titleCondensed : title;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        return setIcon(iconRes == 0 ? null : menu.context.getDrawable(iconRes));
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        numericShortcut = numericChar;
        alphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        numericShortcut = numericChar;
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return numericShortcut;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        // Kept as given; appcompat stores the alphabetic shortcut in lower case.
        alphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return alphabeticShortcut;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        // Sets only this item; appcompat unchecks the rest of the group when the item is
        // exclusively checkable.
        this.checked = checked;
        return this;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean hasSubMenu() {
        return subMenu != null;
    }

    @Override
    public SubMenu getSubMenu() {
        return subMenu;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        clickListener = listener;
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        // Takes any value; appcompat throws IllegalArgumentException when if-room and always are
        // both set.
        showAsAction = actionEnum;
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        showAsAction = actionEnum;
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        actionView = view;
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        return setActionView(LayoutInflater.from(menu.context).inflate(resId, null));
    }

    @Override
    public View getActionView() {
        return actionView;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        this.actionProvider = actionProvider;
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return actionProvider;
    }

    @Override
    public boolean expandActionView() {
        // Needs only an action view, not the collapse-action-view flag appcompat checks, and marks
        // the item expanded without asking the menu to expand it.
        if (actionView == null || expanded || expandListener != null && !expandListener.onMenuItemActionExpand(this)) {
            return false;
        }
        return expanded = true;
    }

    @Override
    public boolean collapseActionView() {
        if (!expanded || expandListener != null && !expandListener.onMenuItemActionCollapse(this)) {
            return false;
        }
        expanded = false;
        return true;
    }

    @Override
    public boolean isActionViewExpanded() {
        return expanded;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        expandListener = listener;
        return this;
    }
}
