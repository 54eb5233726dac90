// Stands in for agent15's an App-level message as it leaves an engine.
package tls;

public final class OneRttMessage extends HandshakeMessage {
    public OneRttMessage(byte[] bytes) {
        super(bytes);
    }
}
