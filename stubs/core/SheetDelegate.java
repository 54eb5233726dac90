// Stands in for Material's SheetDelegate, the base of a sheet's edge geometry.
package core;

public abstract class SheetDelegate {
}
