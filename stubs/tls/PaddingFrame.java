// Stands in for a received TLS padding extension (type 21).
package tls;

import java.nio.ByteBuffer;

import quic.connection.codec.Encodable;

public final class PaddingFrame implements Encodable {
    public final int length;

    public PaddingFrame(int length) {
        this.length = length;
    }

    @Override
    public byte[] encode() {
        return ByteBuffer.allocate(4 + length).putShort((short) 21).putShort((short) length).array();
    }
}
