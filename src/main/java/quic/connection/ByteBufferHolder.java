package quic.connection;

/**
 * Wraps a byte array in a ByteSource starting at 0. state is volatile so a write is visible to
 * other threads.
 */
public final class ByteBufferHolder extends registry.ConnectionIdSet {
    public volatile int state;

    public ByteBufferHolder(byte bytes[]) {
        super(new ConnectionIdEntry(0, bytes, null, 2));
    }
}
