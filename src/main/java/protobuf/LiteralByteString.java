/*
 * Adds only a public constructor, which stores the given array without copying it.
 */
package protobuf;

/**
 * A ByteString over an array it owns; the array must not be changed afterwards.
 */
public final class LiteralByteString extends ByteString {
    public LiteralByteString(byte[] bytes) {
        super(bytes);
    }
}
