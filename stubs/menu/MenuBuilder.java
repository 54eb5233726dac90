// Compile-only stand-in for appcompat's MenuBuilder (a Menu); [app-actions] and [widget-internals] make it work.
package menu;

import android.view.Menu;

public interface MenuBuilder extends Menu {
}
