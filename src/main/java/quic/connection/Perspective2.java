package quic.connection;

import java.nio.ByteBuffer;

/** A QUIC version: 1 (RFC 9000) or 2 (RFC 9369). */
public final class Perspective2 {
    public static final Perspective2 V1 = new Perspective2(0x00000001);
    public static final Perspective2 V2 = new Perspective2(0x6b3343cf);
    /** The version a client starts with and names as chosen in its version information. */
    public static final Perspective2 PREFERRED = V1;
    /** The other version offered in the version information. */
    public static final Perspective2 FALLBACK = V2;
    public static final Perspective2 NEGOTIATION = V1;

    public final int value;

    public Perspective2(int value) {
        this.value = value;
    }

    public boolean isV2() {
        return value == V2.value;
    }

    /** The long header type codes of version 2 (Initial 1, Handshake 3). */
    public boolean isClient() {
        return isV2();
    }

    public boolean isSupported() {
        return value == V1.value || isV2();
    }

    /** Whether a connection of this version sends the version information (chosen = PREFERRED). */
    public boolean hasVersionInformation() {
        return value == PREFERRED.value;
    }

    public byte[] getBytes() {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public byte[] encode() {
        return getBytes();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Perspective2 && ((Perspective2) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toHexString(value);
    }
}
