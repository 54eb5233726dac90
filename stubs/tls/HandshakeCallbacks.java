// Stands in for agent15's TlsStatusEventHandler and Client/ServerMessageSender, in the form the QUIC side implements.
package tls;

import quic.connection.codec.Encodable;

public interface HandshakeCallbacks {
    default void onReset() {
    }

    void installHandshakeKeys();

    void onSessionTicket(SessionTicket newKeys);

    void installAppKeys();

    void handleEvents(Encodable[] events);

    /** ServerHello: Initial level. */
    void sendInitial(ServerHelloMessage message);

    /** Every Handshake-level message. */
    void sendHandshake(HandshakeMessage message);

    /** ClientHello: Initial level. */
    void sendZeroRtt(ClientHelloMessage message);
}
