// Stands in for agent15's ServerHello as it leaves an engine.
package tls;

public final class InitialMessage extends HandshakeMessage {
    public InitialMessage(byte[] bytes) {
        super(bytes);
    }
}
