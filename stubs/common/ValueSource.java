// Stands in for a library value holder that CompatDelegate kind 24 wraps (only the type is named).
package common;

public interface ValueSource {
}
