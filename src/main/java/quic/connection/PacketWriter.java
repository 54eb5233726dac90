package quic.connection;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public interface PacketWriter {
    /**
     * Receives a finished packet along with its packet number.
     */
    void write(long number, ByteBuffer packet);

    InetSocketAddress getAddress2();
}
