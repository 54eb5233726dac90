// Stands in for kotlin's Function2.
package functions;

public interface Packet {
    Object invoke(Object first, Object second);
}
