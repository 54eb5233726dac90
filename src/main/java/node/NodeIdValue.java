/*
 * Wraps a byte array in one of two ways: hash stores the SHA-256 digest, always 32 bytes, while
 * wrap stores the given array itself without copying it or checking its length.
 */
package node;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A 32-byte value: the sha256 of some bytes (hash), or bytes taken as they are (wrap). */
public final class NodeIdValue {
    public final byte[] bytes;

    private NodeIdValue(byte[] bytes) {
        this.bytes = bytes;
    }

    public static NodeIdValue hash(byte[] data) {
        try {
            return new NodeIdValue(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected and is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static NodeIdValue wrap(byte[] bytes) {
        return new NodeIdValue(bytes);
    }
}
