/*
 * Holds a decoded CONNECTION_CLOSE frame, transport or application type, with its error code, the
 * frame type that triggered it, the reason bytes and any TLS alert.
 */
package quic.connection;

import base.AbstractFrame;

/** CONNECTION_CLOSE. */
public final class ConnectionCloseFrame extends AbstractFrame implements FrameParser {
    /** 0x1c (transport) or 0x1d (application). */
    public final int frameType;
    public final int triggeringFrameType;
    public final byte[] reasonPhrase;
    public final long errorCode;
    /** The TLS alert of a CRYPTO_ERROR, or -1. */
    public final int tlsAlert;

    /**
     * frameType arrives as a byte and is stored widened to int; 0x1c and 0x1d are positive, so
     * they keep their value.
     */
    public ConnectionCloseFrame(byte frameType, int triggeringFrameType, byte[] reasonPhrase, long errorCode, int tlsAlert) {
        this.frameType = frameType;
        this.triggeringFrameType = triggeringFrameType;
        this.reasonPhrase = reasonPhrase;
        this.errorCode = errorCode;
        this.tlsAlert = tlsAlert;
    }

    @Override
    public FrameType decoder() {
        return FrameType.ConnectionCloseFrame;
    }
}
