// Stands in for an App-level message of agent15's as it leaves an engine.
package tls;

public final class OneRttMessage extends HandshakeMessage {
    public OneRttMessage(byte[] bytes) {
        super(bytes);
    }
}
