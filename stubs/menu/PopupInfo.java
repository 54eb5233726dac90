// Stands in for appcompat's CascadingMenuPopup.CascadingMenuInfo: a shown menu of a cascade.
package menu;

public class PopupInfo {
    public final MenuBuilder menu;

    public PopupInfo(MenuBuilder menu) {
        this.menu = menu;
    }
}
