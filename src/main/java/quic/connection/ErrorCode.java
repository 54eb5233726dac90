/*
 * Pairs each transport error with the numeric code sent on the wire, read through the code field.
 * The codes need not be contiguous; for example, 0x100 follows 0x11.
 */
package quic.connection;

/** The QUIC transport error codes (RFC 9000 section 20.1, RFC 9368). */
public enum ErrorCode {
    NO_ERROR(0x0),
    INTERNAL_ERROR(0x1),
    STREAM_LIMIT_ERROR(0x4),
    STREAM_STATE_ERROR(0x5),
    FRAME_ENCODING_ERROR(0x7),
    TRANSPORT_PARAMETER_ERROR(0x8),
    CONNECTION_ID_LIMIT_ERROR(0x9),
    PROTOCOL_VIOLATION(0xa),
    VERSION_NEGOTIATION_ERROR(0x11),
    CRYPTO_ERROR(0x100);

    public final long code;

    ErrorCode(long code) {
        this.code = code;
    }
}
