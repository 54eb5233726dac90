// Stands in for agent15's ClientHello as it leaves an engine.
package tls;

public final class ZeroRttMessage extends HandshakeMessage {
    public ZeroRttMessage(byte[] bytes) {
        super(bytes);
    }
}
