// Stands in for agent15's ClientHello as it leaves an engine.
package tls;

public final class ClientHelloMessage extends HandshakeMessage {
    public ClientHelloMessage(byte[] bytes) {
        super(bytes);
    }
}
