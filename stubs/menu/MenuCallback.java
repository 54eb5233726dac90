// Compile-only stand-in for appcompat's MenuBuilder.Callback; [app-actions] and [widget-internals] give it its methods.
package menu;

public interface MenuCallback {
}
