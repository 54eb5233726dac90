package crypto;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A token version; derive binds a directory key to it. */
public final class Version {
    public final int value;

    public Version(int value) {
        this.value = value;
    }

    /** sha2-256 of the version (4 bytes) followed by the key. */
    public static byte[] derive(Version version, Key key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(ByteBuffer.allocate(4).putInt(version.value).array());
            return digest.digest(key.bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version other && other.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
