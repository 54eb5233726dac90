/*
 * isBefore compares ordinals, so declaration order is the handshake order, and a state is never
 * before itself.
 */
package quic.connection;

/** How far the handshake has come, in order. */
public enum HandshakeState {
    Initial, HasHandshakeKeys, HasAppKeys, Confirmed;

    public boolean isBefore(HandshakeState other) {
        return ordinal() < other.ordinal();
    }
}
