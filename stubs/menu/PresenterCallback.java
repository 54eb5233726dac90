// Stands in for appcompat's MenuPresenter.Callback: told when a menu closes or a submenu opens.
package menu;

public interface PresenterCallback {
    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    boolean onOpenSubMenu(MenuBuilder subMenu);
}
