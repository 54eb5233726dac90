/*
 * Holds one endpoint's transport parameters as final fields, filled either from decoded extension
 * bytes or by the local side before encoding. Byte-array parameters that are absent stay null, and
 * numeric ones hold whatever the caller passed, such as the defaults that decode supplies. Arrays
 * are stored as given, so later changes to a caller's array show through here.
 */
package quic.connection;

/** The transport parameters of one endpoint (RFC 9000 section 18.2, RFC 9368, RFC 9221). */
public final class TransportParameters {
    public final byte[] originalDestinationConnectionId;
    /**
     * The same array as originalDestinationConnectionId; encode reads it under this name.
     */
    public final byte[] originalDestinationId;
    /** The version_information parameter, or null. */
    public final VersionInformation versionInformation;
    /**
     * encode writes this only as a server and only when it is non-null.
     */
    public final byte[] statelessResetToken;
    public final long maxIdleTimeout;
    public final long initialMaxData;
    public final long initialMaxStreamDataBidiLocal;
    public final long initialMaxStreamDataBidiRemote;
    public final long initialMaxStreamDataUni;
    public final long initialMaxStreamsBidi;
    public final long initialMaxStreamsUni;
    public final int ackDelayExponent;
    /**
     * Milliseconds as in RFC 9000; decode supplies 25 when the peer omits it.
     */
    public final int maxAckDelay;
    public final int activeConnectionIdLimit;
    public final int maxUdpPayloadSize;
    public final byte[] initialSourceConnectionId;
    public final byte[] retrySourceConnectionId;
    /** The server's preferred_address parameter as received, or null. */
    public final byte[] serverPreferredAddress;
    public final boolean disableActiveMigration;
    /**
     * Always equal to disableActiveMigration, because both are set from the same argument.
     */
    public final boolean disableMigration;
    /**
     * Zero when decode finds no value; encode writes it every time, including 0.
     */
    public final int maxDatagramFrameSize;
    /** 2 to the ack delay exponent: the factor of an ACK frame's delay field. */
    public final int ackDelayScale;

    /**
     * Many arguments share a type, so swapping two of them still compiles. ackDelayScale is not
     * derived here: decode passes 1 << exponent, and other callers must keep it matched to
     * ackDelayExponent.
     */
    public TransportParameters(byte[] originalDestinationConnectionId, VersionInformation versionInformation,
                        byte[] statelessResetToken, long maxIdleTimeout, long initialMaxData,
                        long initialMaxStreamDataBidiLocal, long initialMaxStreamDataBidiRemote,
                        long initialMaxStreamDataUni, long initialMaxStreamsBidi, long initialMaxStreamsUni,
                        int ackDelayExponent, int maxAckDelay, int activeConnectionIdLimit, int maxUdpPayloadSize,
                        byte[] initialSourceConnectionId, byte[] retrySourceConnectionId,
                        byte[] serverPreferredAddress, boolean disableActiveMigration, int maxDatagramFrameSize,
                        int ackDelayScale) {
        this.originalDestinationConnectionId = originalDestinationConnectionId;
        // Aliases the same array, not a copy.
        this.originalDestinationId = originalDestinationConnectionId;
        this.versionInformation = versionInformation;
        this.statelessResetToken = statelessResetToken;
        this.maxIdleTimeout = maxIdleTimeout;
        this.initialMaxData = initialMaxData;
        this.initialMaxStreamDataBidiLocal = initialMaxStreamDataBidiLocal;
        this.initialMaxStreamDataBidiRemote = initialMaxStreamDataBidiRemote;
        this.initialMaxStreamDataUni = initialMaxStreamDataUni;
        this.initialMaxStreamsBidi = initialMaxStreamsBidi;
        this.initialMaxStreamsUni = initialMaxStreamsUni;
        this.ackDelayExponent = ackDelayExponent;
        this.maxAckDelay = maxAckDelay;
        this.activeConnectionIdLimit = activeConnectionIdLimit;
        this.maxUdpPayloadSize = maxUdpPayloadSize;
        this.initialSourceConnectionId = initialSourceConnectionId;
        this.retrySourceConnectionId = retrySourceConnectionId;
        this.serverPreferredAddress = serverPreferredAddress;
        this.disableActiveMigration = disableActiveMigration;
        // Aliases disableActiveMigration.
        this.disableMigration = disableActiveMigration;
        this.maxDatagramFrameSize = maxDatagramFrameSize;
        this.ackDelayScale = ackDelayScale;
    }
}
