/*
 * Wraps a 32-bit QUIC version number and compares versions by value. Only 1 and V2 count as
 * supported. V1 serves as PREFERRED and as NEGOTIATION, so checks against either of them match
 * version 1.
 */
package quic.connection;

import java.nio.ByteBuffer;

/** A QUIC version: 1 (RFC 9000) or 2 (RFC 9369). */
public final class QuicVersion {
    public static final QuicVersion V1 = new QuicVersion(0x00000001);
    public static final QuicVersion V2 = new QuicVersion(0x6b3343cf);
    /** The version a client starts with and names as chosen in its version information. */
    public static final QuicVersion PREFERRED = V1;
    /** The other version offered in the version information. */
    public static final QuicVersion FALLBACK = V2;
    /**
     * Has the same value as V1, so any test against NEGOTIATION also matches version 1.
     */
    public static final QuicVersion NEGOTIATION = V1;

    public final int value;

    public QuicVersion(int value) {
        this.value = value;
    }

    public boolean isV2() {
        return value == V2.value;
    }

    public boolean isSupported() {
        return value == V1.value || isV2();
    }

    /** Whether a connection of this version sends the version information (chosen = PREFERRED). */
    public boolean hasVersionInformation() {
        return value == PREFERRED.value;
    }

    public byte[] getBytes() {
        // Four bytes, big-endian: V1 gives 00 00 00 01.
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    @Override
    public boolean equals(Object o) {
        // Compares by value, so a version decoded as new QuicVersion(1) equals V1; compare with
        // equals, never with ==.
        return o instanceof QuicVersion && ((QuicVersion) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        // Printed without leading zeros: V1 prints "1".
        return Integer.toHexString(value);
    }
}
