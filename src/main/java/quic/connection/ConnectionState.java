/*
 * Lists the lifecycle states of a connection; isClosingOrDraining is true only for Closing and
 * Draining.
 */
package quic.connection;

public enum ConnectionState {
    Created,
    Handshaking,
    Connected,
    Closing,
    Draining,
    Closed,
    Failed;

    public boolean isClosingOrDraining() {
        return this == Closing || this == Draining;
    }
}
