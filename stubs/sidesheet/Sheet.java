// Stands in for Material's transient bottom bar type that ViewAccessibilityDelegate type 4 casts to.
package sidesheet;

public interface Sheet {
}
