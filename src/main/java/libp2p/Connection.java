package libp2p;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Objects;

/** A peer's address: its id, IP address (4 or 16 bytes) and UDP port. */
public final class Connection {
    public final PeerId peerId;
    public final byte[] address;
    public final int port;

    public Connection(PeerId peerId, byte[] address, int port) {
        this.peerId = peerId;
        this.address = address;
        this.port = port;
    }

    /** The multiaddr /ip4|ip6/addr/udp/port/quic-v1/p2p/id in its binary form. */
    public byte[] encoded() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(address.length == 4 ? 4 : 41);
        out.write(address, 0, address.length);
        out.write(0x91);
        out.write(0x02); // udp (273)
        out.write(port >> 8);
        out.write(port);
        out.write(0xcc);
        out.write(0x03); // quic-v1 (460)
        byte[] id = PeerId.toBytes(peerId);
        out.write(0xa5);
        out.write(0x03); // p2p (421)
        out.write(id.length);
        out.write(id, 0, id.length);
        return out.toByteArray();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Connection other && port == other.port && Objects.equals(peerId, other.peerId)
                && Arrays.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(peerId, Arrays.hashCode(address), port);
    }

    @Override
    public String toString() {
        return peerId + "@" + Arrays.toString(address) + ":" + port;
    }
}
