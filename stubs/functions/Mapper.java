// Stands in for kotlin's Function1.
package functions;

public interface Mapper {
    Object map(Object value);
}
