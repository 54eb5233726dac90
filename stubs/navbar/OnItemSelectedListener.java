// Stands in for Material's NavigationBarView.OnItemSelectedListener (type only: the bar's menu callback does its work).
package navbar;

public interface OnItemSelectedListener {
}
