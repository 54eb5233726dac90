// Stands in for agent15's extension holding a list (supported groups, signature algorithms).
package tls;

public class ListExtension {
    public final Object[] values;

    public ListExtension(Object[] values) {
        this.values = values;
    }
}
