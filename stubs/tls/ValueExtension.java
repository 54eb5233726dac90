// Stands in for agent15's extension holding one value (supported versions).
package tls;

public class ValueExtension {
    public final Object value;

    public ValueExtension(Object value) {
        this.value = value;
    }
}
