package crypto;

/** Key material of a directory. */
public final class Key {
    public final byte[] bytes;

    public Key(byte[] bytes) {
        this.bytes = bytes;
    }
}
