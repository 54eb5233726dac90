package quic.connection;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public interface PacketWriter {
    /**
     * Receives a datagram along with the time it arrived.
     */
    void write(long timestamp, ByteBuffer datagram);

    InetSocketAddress getPeerAddress();
}
