/*
 * Encodes and decodes QUIC variable-length integers in a ByteBuffer, advancing its position.
 * encodedLength both checks the range and picks the size, and writeVarInt relies on it for both.
 * readLong takes the size from the top two bits of the first byte, and readInt narrows readLong's
 * result to an int.
 */
package quic.connection;

import java.nio.ByteBuffer;

/** The variable-length integers of RFC 9000 section 16: 1, 2, 4 or 8 bytes, up to 2^62-1. */
public final class VarInt {
    private VarInt() {
    }

    /**
     * Negative values and values above 2^62-1 throw. For example, 63 takes 1 byte, 300 takes 2 and
     * 20000 takes 4.
     */
    public static int encodedLength(long value) {
        if (value < 0 || value > 0x3fffffffffffffffL) {
            throw new IllegalArgumentException("value out of range: " + value);
        }
        return value < 0x40 ? 1 : value < 0x4000 ? 2 : value < 0x40000000 ? 4 : 8;
    }

    /** Writes the value and returns the number of bytes written. */
    public static int writeVarInt(long value, ByteBuffer buffer) {
        int size = encodedLength(value);
        switch (size) {
            case 1 -> buffer.put((byte) value);
            // The size class goes into the top two bits: OR-ing 0x4000 into 300 gives 0x412c,
            // written big-endian as 0x41 0x2c.
            case 2 -> buffer.putShort((short) (value | 0x4000));
            case 4 -> buffer.putInt((int) (value | 0x80000000L));
            // Eight bytes carry the prefix bits 11; the range check has already kept the value to
            // 62 bits, so the prefix never overlaps it.
            default -> buffer.putLong(value | 0xc000000000000000L);
        }
        return size;
    }

    public static long readLong(ByteBuffer buffer) {
        int first = buffer.get() & 0xff;
        long value = first & 0x3f;
        // The prefix 0 to 3 gives 1 << prefix bytes in all, so the loop reads that many minus one
        // more. For 0x41 0x2c, the first byte leaves 1 and the next byte gives 0x12c, which is
        // 300. A short buffer throws BufferUnderflowException.
        for (int i = (1 << (first >> 6)) - 1; i > 0; i--) {
            value = (value << 8) | (buffer.get() & 0xff);
        }
        return value;
    }

    /** Reads a value that must fit an int; a larger one is an IllegalArgumentException. */
    public static int readInt(ByteBuffer buffer) {
        long value = readLong(buffer);
        // readLong never returns a negative value, so only the upper bound needs checking.
        if (value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("value too large for an int: " + value);
        }
        return (int) value;
    }
}
