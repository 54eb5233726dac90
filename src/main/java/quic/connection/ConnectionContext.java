package quic.connection;

/** A session ticket with the peer's transport parameters it was issued under. */
public record ConnectionContext(tls.SessionTicket ticket, long maxIdleTimeout, int maxUdpPayloadSize, long initialMaxData,
                                long initialMaxStreamDataBidiLocal, long initialMaxStreamDataBidiRemote,
                                long initialMaxStreamDataUni, long initialMaxStreamsBidi, long initialMaxStreamsUni,
                                boolean disableMigration, int activeConnectionIdLimit) {
}
