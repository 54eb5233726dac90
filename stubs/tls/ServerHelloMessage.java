// Stands in for agent15's ServerHello as it leaves an engine.
package tls;

public final class ServerHelloMessage extends HandshakeMessage {
    public ServerHelloMessage(byte[] bytes) {
        super(bytes);
    }
}
