/*
 * Keeps the bytes in one array and compares by content. Every copy factory ends in copyFrom, which
 * copies the requested range, so later changes to the caller's array do not show; toByteArray
 * hands out a clone for the same reason, so callers cannot change the stored bytes.
 */
package protobuf;

import java.util.Arrays;

/**
 * An immutable sequence of bytes, the value of a bytes field.
 */
public abstract class ByteString {
    public static final LiteralByteString EMPTY = new LiteralByteString(new byte[0]);

    final byte[] bytes;

    ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static LiteralByteString copyFrom(byte[] bytes) {
        return copyFrom(bytes, 0, bytes.length);
    }

    public static LiteralByteString copyFrom(byte[] bytes, int offset, int size) {
        // For example copyFrom(b, 2, 3) copies b[2], b[3] and b[4].
        return new LiteralByteString(Arrays.copyOfRange(bytes, offset, offset + size));
    }

    public static LiteralByteString copyRange(byte[] bytes, int offset, int size) {
        return copyFrom(bytes, offset, size);
    }

    public static LiteralByteString copyOf(byte[] bytes) {
        return copyFrom(bytes);
    }

    public int size() {
        return bytes.length;
    }

    public boolean isEmpty() {
        return bytes.length == 0;
    }

    public byte byteAt(int index) {
        return bytes[index];
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Two ByteStrings with equal bytes are equal whatever their subclass.
        return o instanceof ByteString && Arrays.equals(bytes, ((ByteString) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
