// Stands in for agent15's messages that describe themselves.
package tls;

public interface Describable {
    String describe();
}
