/*
 * Represents one peer address and converts between it and binary multiaddrs. encoded builds the
 * ip/udp/quic-v1/p2p form byte by byte. parse, resolve and localAddresses build collections of
 * addresses from multiaddrs or from this host's interfaces. equals and hashCode compare the
 * address bytes by content, so equal addresses held in different arrays collapse in sets.
 */
package libp2p;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.peer.ConnectionList;
import codec.AddressCodec;
import p2p.ConnectionSet;
import protobuf.ByteString;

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
        // Protocol codes 4 (ip4) and 41 (ip6) fit in one varint byte; any address that is not 4
        // bytes long is written as ip6.
        out.write(address.length == 4 ? 4 : 41);
        out.write(address, 0, address.length);
        // Codes of 128 or more take two varint bytes, low seven bits first with the high bit set:
        // 273 becomes 0x91 0x02.
        out.write(0x91);
        out.write(0x02); // udp (273)
        // The port takes two bytes, high byte first; write keeps only the low 8 bits of each int,
        // so port 4001 gives 0x0f 0xa1.
        out.write(port >> 8);
        out.write(port);
        out.write(0xcc);
        out.write(0x03); // quic-v1 (460)
        byte[] id = PeerId.toBytes(peerId);
        out.write(0xa5);
        out.write(0x03); // p2p (421)
        // The id length goes out as a single byte, which is a valid varint only while the id is
        // under 128 bytes.
        out.write(id.length);
        out.write(id, 0, id.length);
        return out.toByteArray();
    }

    /** The peer's addresses among multiaddrs; those of other forms (tcp, dns ...) are left out. */
    public static ConnectionSet parse(PeerId peerId, List<ByteString> multiaddrs) {
        return decode(new ConnectionSet(), peerId, multiaddrs);
    }

    /** The same as parse, in the order of multiaddrs. */
    public static ConnectionList resolve(PeerId peerId, List<ByteString> multiaddrs) {
        return decode(new ConnectionList(), peerId, multiaddrs);
    }

    /**
     * Each multiaddr that AddressCodec rejects with a RuntimeException is skipped; the collection
     * passed in decides whether duplicates are kept.
     */
    static <T extends Collection<Connection>> T decode(T result, PeerId peerId, List<ByteString> multiaddrs) {
        for (ByteString multiaddr : multiaddrs) {
            try {
                result.add(AddressCodec.decode(multiaddr.toByteArray(), peerId));
            } catch (RuntimeException otherForm) {
                // not an ip/udp address
            }
        }
        return result;
    }

    /** The peer at each address of this host's interfaces that are up, with the port. */
    public static ConnectionSet localAddresses(PeerId peerId, int port) {
        ConnectionSet result = new ConnectionSet();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp()) {
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        // Every address of an up interface is taken, loopback and link-local
                        // included; IPv4 gives 4 bytes and IPv6 gives 16.
                        result.add(new Connection(peerId, address.getAddress(), port));
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException from the interface queries is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Connection other && port == other.port && Objects.equals(peerId, other.peerId)
                && Arrays.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        // Hashes the array's contents to match equals; hashing the array itself would use its
        // identity.
        return Objects.hash(peerId, Arrays.hashCode(address), port);
    }

    @Override
    public String toString() {
        // Prints the address bytes as signed numbers, so 192 shows as -64.
        return peerId + "@" + Arrays.toString(address) + ":" + port;
    }
}
