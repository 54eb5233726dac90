// Compile-only stand-in for Material's NavigationBarView (its listener); [app-actions] makes it work.
package navbar;

public class NavigationBar {
    public OnItemSelectedListener listener;
}
