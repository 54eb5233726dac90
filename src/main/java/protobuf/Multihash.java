/*
 * A cursor over a byte array: each read moves position forward and every read is bounded by limit.
 * Fields are read tag first, and readTag signals the end of input with 0. The typed readers or
 * readUnknown then consume the value, and length-delimited reads take a varint length followed by
 * that many bytes copied out.
 */
package protobuf;

/**
 * Reads varints, bytes and protobuf fields from buffer[position..limit). It reads the parts of a
 * multihash (code, length, digest) as well as a message's fields; a read past limit throws
 * ParseException.
 */
public final class Multihash {
    public final byte[] buffer;
    public int position;
    public int limit;

    public Multihash(byte[] buffer, int position, int limit) {
        this.buffer = buffer;
        this.position = position;
        this.limit = limit;
    }

    public static Multihash of(byte[] bytes) {
        return new Multihash(bytes, 0, bytes.length);
    }

    public static Multihash decode(byte[] bytes) {
        return of(bytes);
    }

    public static Multihash parse(byte[] bytes) {
        return of(bytes);
    }

    public long readVarint64() throws ParseException {
        long result = 0;
        // Seven payload bits per byte, low group first; bytes 0xAC 0x02 give 0x2C plus 0x02
        // shifted left by 7, which is 300.
        for (int shift = 0; shift < 64; shift += 7) {
            if (position >= limit) {
                throw new ParseException("Truncated message");
            }
            byte b = buffer[position++];
            result |= (long) (b & 0x7F) << shift;
            // A byte with the high bit clear is non-negative as a Java byte and ends the varint.
            if (b >= 0) {
                return result;
            }
        }
        // Reached after ten bytes that all had the high bit set, more than 64 bits' worth.
        throw new ParseException("Malformed varint");
    }

    public int readVarint() throws ParseException {
        // Keeps the low 32 bits, so a negative int32 written as ten bytes reads back unchanged.
        return (int) readVarint64();
    }

    public byte[] readBytes(int size) throws ParseException {
        // Comparing size with limit - position cannot overflow, and a negative length from a
        // corrupt varint is rejected too.
        if (size < 0 || size > limit - position) {
            throw new ParseException("Truncated message");
        }
        byte[] result = new byte[size];
        System.arraycopy(buffer, position, result, 0, size);
        position += size;
        return result;
    }

    // 0 at the end of the data; field number 0 is never valid.
    public int readTag() throws ParseException {
        if (position == limit) {
            return 0;
        }
        int tag = readVarint();
        if (tag >>> 3 == 0) {
            throw new ParseException("Invalid tag");
        }
        return tag;
    }

    public LiteralByteString readByteString() throws ParseException {
        return new LiteralByteString(readBytes(readVarint()));
    }

    public String readString() throws ParseException {
        return new String(readBytes(readVarint()), Charsets.UTF_8);
    }

    /**
     * The nested bytes are copied out and parsed as their own buffer, so the inner parse cannot
     * read past its length.
     */
    public GeneratedMessage readMessage(GeneratedMessage defaultInstance) throws ParseException {
        return GeneratedMessage.parseFrom(defaultInstance, readBytes(readVarint()));
    }

    private long readLittleEndian(int size) throws ParseException {
        byte[] bytes = readBytes(size);
        long value = 0;
        for (int i = 0; i < size; i++) {
            // Masking with 0xFFL keeps a negative byte from adding sign bits; bytes 01 02 read as
            // 0x0201.
            value |= (bytes[i] & 0xFFL) << 8 * i;
        }
        return value;
    }

    // The value of a field the message does not know, in the form UnknownFieldSet keeps.
    public Object readUnknown(int tag) throws ParseException {
        return switch (tag & 7) {
            case 0 -> readVarint64();
            case 1 -> readLittleEndian(8);
            case 2 -> readByteString();
            // Narrowed to int so that UnknownFieldSet can cast it back to Integer when writing
            // fixed32.
            case 5 -> (int) readLittleEndian(4);
            default -> throw new ParseException("Unsupported wire type " + (tag & 7));
        };
    }
}
