// Stands in for agent15's HandshakeMessage as it leaves an engine: the encoded TLS message.
package tls;

public class HandshakeMessage {
    public final byte[] bytes;

    public HandshakeMessage(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
