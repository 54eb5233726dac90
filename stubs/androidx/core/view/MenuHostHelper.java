// Stands in for androidx.core's MenuHostHelper as the toolbar calls it: R8 dropped the item it would hand to
// menu providers, and none can be added, so it never takes the item and the toolbar's listener gets it.
package androidx.core.view;

public class MenuHostHelper {
    public boolean handleMenuItem() {
        return false;
    }
}
