package codec;

import java.nio.ByteBuffer;

import libp2p.Connection;
import libp2p.PeerId;
import protobuf.Multihash;

/** The Peer table's peeraddr column: a peer address as its binary multiaddr. */
public final class AddressCodec {
    public static byte[] encode(Connection connection) {
        return connection == null ? null : connection.encoded();
    }

    /** Reads /ip4|ip6/addr/udp/port/quic-v1/p2p/id; null stays null. */
    public static Connection decode(byte[] bytes) {
        return bytes == null ? null : decode(bytes, null);
    }

    /** The same, with peerId for an address that names no peer. */
    public static Connection decode(byte[] bytes, PeerId peerId) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        byte[] address = null;
        int port = -1;
        while (buffer.hasRemaining()) {
            int code = varint(buffer);
            if (code == 4 || code == 41) {
                address = new byte[code == 4 ? 4 : 16];
                buffer.get(address);
            } else if (code == 273) {
                port = buffer.getShort() & 0xffff;
            } else if (code == 421) {
                byte[] id = new byte[varint(buffer)];
                buffer.get(id);
                peerId = PeerId.fromMultihash(Multihash.of(id));
            } else if (code != 460) {
                throw new IllegalArgumentException("unsupported multiaddr protocol " + code);
            }
        }
        if (address == null || port < 0 || peerId == null) {
            throw new IllegalArgumentException("incomplete peer address");
        }
        return new Connection(peerId, address, port);
    }

    static int varint(ByteBuffer buffer) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = buffer.get();
            value |= (b & 0x7f) << shift;
            if (b >= 0) {
                return value;
            }
        }
    }
}
