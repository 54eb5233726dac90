package app.bridelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.Dialer;
import app.net.PeerLookupTask;
import app.peers.PeerAddressRepository;
import app.peers.ValueHolder;
import app.results.ResultCollector;
import app.service.ConnectionEvents;
import app.transition.PeerDiscoveryTask;
import codec.AddressCodec;
import codec.MessageCodec;
import coroutine.context.Builders;
import database.DatabaseSession;
import database.EntityInsertionAdapter;
import dht.DhtMessage;
import dht.DhtMessageBuilder;
import dht.MessageType;
import dht.Peer;
import libp2p.Connection;
import libp2p.PeerId;
import node.NodeId;
import node.NodeIdValue;
import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.Multihash;
import protocol.Protocols;
import protocol.StreamHandler;
import quic.connection.ClientConnection;
import quic.connection.Stream;
import threads.odin.data.peers.Peers;

/** Nodes in one JVM on 127.0.0.1: FIND_NODE answers, the walk toward the node's own id, the Peer table. */
@RunWith(RobolectricTestRunner.class)
public class DhtTest {
    /**
     * Every node and table created in a test is recorded here so stopNodes can close it, even when
     * the test fails.
     */
    final List<ConnectionEvents> nodes = new ArrayList<>();
    final List<Peers> tables = new ArrayList<>();

    ConnectionEvents start(String name, PeerAddressRepository peers) throws Exception {
        // Each node gets its own directory under the application's files dir, named after the
        // node, so node state stays separate.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        dir.mkdirs();
        ConnectionEvents node = new ConnectionEvents(dir, 0, name, null, peers, peer -> false, null, null);
        nodes.add(node);
        return node;
    }

    PeerAddressRepository peerTable(String name) {
        // Each table is a separate database named after the caller's argument.
        Peers peers = DatabaseSession.build(RuntimeEnvironment.getApplication(), Peers.class, name);
        tables.add(peers);
        return new PeerAddressRepository(peers);
    }

    @After
    public void stopNodes() {
        // Nodes are closed before the tables they may still write to.
        nodes.forEach(ConnectionEvents::close);
        tables.forEach(Peers::close);
    }

    static Connection address(ConnectionEvents node) {
        // Uses the node's actual bound local port, so the address can be dialed from the other
        // nodes.
        return new Connection(node.self(), InetAddress.getLoopbackAddress().getAddress(), node.socket.getLocalPort());
    }

    static NodeId key(PeerId peerId) {
        // The first part, a hash of the peer id bytes, is the value that distance compares; the
        // raw bytes are kept as the second part.
        return new NodeId(NodeIdValue.hash(peerId.bytes), peerId.bytes);
    }

    static void know(ConnectionEvents node, ConnectionEvents... others) {
        for (ConnectionEvents other : others) {
            node.routing.peers.addPeer(new PeerEntry(key(other.self()), address(other), true));
        }
    }

    /** The walk toward the node's own id, as the reservation upkeep runs it. */
    static void walk(ConnectionEvents node) throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        // Two threads run the lookup, and the task receives the pool together with a fresh visited
        // set and counter.
        pool.execute(new PeerLookupTask(node, key(node.self()), new HashSet(), new AtomicInteger(), pool));
        pool.shutdown();
        // Fails the test if the walk has not finished within 60 seconds.
        assertTrue(pool.awaitTermination(60, TimeUnit.SECONDS));
    }

    static Set<PeerId> routed(ConnectionEvents node) {
        // Collects the peer ids currently held in the node's routing table.
        return node.routing.peers.peers.stream().map(entry -> entry.address.peerId).collect(Collectors.toSet());
    }

    static BigInteger distance(NodeId a, NodeId b) {
        // XOR of the unsigned hash values. For example, hash values 6 and 3 are at distance 6 ^ 3
        // = 5, and a smaller value means a closer peer.
        return new BigInteger(1, a.value.bytes).xor(new BigInteger(1, b.value.bytes));
    }

    static DhtMessage findNode(NodeId target) {
        DhtMessageBuilder builder = (DhtMessageBuilder) DhtMessage.DEFAULT_INSTANCE.newBuilder();
        // copyOnWrite runs before the instance fields are written directly, so the writes land on
        // the builder's own instance.
        builder.copyOnWrite();
        ((DhtMessage) builder.instance).type = MessageType.FIND_NODE.getNumber();
        ((DhtMessage) builder.instance).key = ByteString.copyFrom(target.bytes);
        return (DhtMessage) builder.build();
    }

    /**
     * Puts 32 random peers with ports 4001 to 4032 into a's routing table and sorts them by
     * distance to d's key. d then asks a over QUIC for that key. The reply must list exactly the
     * 30 nearest peers, each with one address whose peer id matches the peer's multihash id.
     */
    @Test
    public void findNodeIsAnsweredWithTheThirtyNearestPeersAndTheirAddresses() throws Exception {
        ConnectionEvents a = start("a", null);
        ConnectionEvents d = start("d", null);
        List<Connection> known = new ArrayList<>();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 32; i++) {
            byte[] id = new byte[32];
            random.nextBytes(id);
            Connection peer = new Connection(new PeerId(id), new byte[]{127, 0, 0, 1}, 4001 + i);
            known.add(peer);
            a.routing.peers.addPeer(new PeerEntry(key(peer.peerId), peer, true));
        }
        NodeId target = key(d.self());
        known.sort(Comparator.comparing(peer -> distance(key(peer.peerId), target)));

        // d dials a from a fresh DatagramSocket, using d's own credentials.
        ClientConnection connection = Builders.connect(d, address(a), null, d.credentials, new DatagramSocket(), null);
        Stream stream = connection.createStream(connection, Protocols.DHT.id, null);
        // The request is encoded with the negotiation and DHT protocol prefixes, and the single
        // reply is parsed as a DhtMessage.
        DhtMessage reply = (DhtMessage) GeneratedMessage.parseFrom(DhtMessage.DEFAULT_INSTANCE, stream.sendAndReceive(
                MessageCodec.encode(findNode(target), Protocols.NEGOTIATION, Protocols.DHT)));
        connection.close();

        assertEquals(MessageType.FIND_NODE.getNumber(), reply.type);
        Set<Connection> answered = new HashSet<>();
        for (Peer peer : reply.closerPeers) {
            assertEquals(1, peer.addrs.size());
            Connection peerAddress = AddressCodec.decode(peer.addrs.get(0).toByteArray());
            assertEquals(PeerId.fromMultihash(Multihash.decode(peer.id.toByteArray())), peerAddress.peerId);
            answered.add(peerAddress);
        }
        // The two farthest of the 32 peers must be missing from the reply.
        assertEquals(new HashSet<>(known.subList(0, 30)), answered);
    }

    /**
     * Chains the routing tables: a knows b and c, b knows e, and c knows f. d is connected only to
     * a. After the walk, d must route a, b and c, must store only b and c in its Peer table, and
     * must have connections to b, c, e and f.
     */
    @Test
    public void walkLearnsPeersFromTheSeedDialsThemAndKeepsThoseThatHelped() throws Exception {
        ConnectionEvents a = start("a", null);
        ConnectionEvents b = start("b", null);
        ConnectionEvents c = start("c", null);
        ConnectionEvents e = start("e", null);
        ConnectionEvents f = start("f", null);
        PeerAddressRepository table = peerTable("peers-d");
        ConnectionEvents d = start("d", table);
        know(a, b, c);
        know(b, e);
        know(c, f);
        d.connect(address(a));

        walk(d);

        assertEquals(Set.of(a.self(), b.self(), c.self()), routed(d));
        // a, the seed, is absent from the table even though d routes it.
        assertEquals(Set.of(address(b), address(c)), new HashSet<>(table.getRandomAddresses()));
        assertTrue(d.connections().containsAll(List.of(address(b), address(c), address(e), address(f))));
    }

    /**
     * Uses a dialer whose every dial counts itself and then throws InterruptedException, with b
     * and c behind a. The discovery must still return both peers, must leave the thread's
     * interrupt flag set, and must stop after the first dial.
     */
    @Test
    public void anInterruptedDialStopsTheDialsAfterIt() throws Exception {
        ConnectionEvents a = start("a", null);
        ConnectionEvents b = start("b", null);
        ConnectionEvents c = start("c", null);
        ConnectionEvents d = start("d", null);
        know(a, b, c);
        AtomicInteger dials = new AtomicInteger();
        Dialer dialer = new Dialer(peer -> {
            dials.incrementAndGet();
            throw new InterruptedException();
        }, new HashSet<>(), new AtomicInteger(), 100, Executors.newSingleThreadExecutor());
        PeerDiscoveryTask query = new PeerDiscoveryTask(d.routing, findNode(key(d.self())),
                new ResultCollector(ConcurrentHashMap.newKeySet(), dialer), 4);

        assertEquals(2, query.discover(new PeerEntry(key(a.self()), address(a), true)).size());
        // Thread.interrupted both checks the flag and clears it, so the interrupt does not leak
        // into later tests.
        assertTrue(Thread.interrupted());
        // Only one dial ran; the dial of the second returned peer was never attempted after the
        // interrupt.
        assertEquals(1, dials.get());
    }

    /**
     * x accepts DHT streams but never replies, and y is closed before d starts, so its address
     * can't be reached. Both addresses are written straight into d's Peer table before the walk.
     * After the walk, d must route neither of them.
     */
    @Test
    public void peerThatDoesNotAnswerLeavesTheRoutingTableAndItsRowOnlyIfItWasReached() throws Exception {
        ConnectionEvents silent = start("x", null);
        silent.dispatchRegistry.handlers.put(Protocols.DHT, new StreamHandler() {
            public void onStart(Stream stream) {
            }

            public void onClose(Stream stream) {
            }

            public void onTerminate(Stream stream) {
            }

            public void onData(Stream stream, byte[] data) {
            }
        });
        ConnectionEvents y = start("y", null);
        Connection gone = address(y);
        y.close();
        PeerAddressRepository table = peerTable("peers-d");
        // The rows are written as ValueHolders, the entity type that EntityAdapter's Peer insert
        // encodes with AddressCodec.
        EntityInsertionAdapter insert = (EntityInsertionAdapter) table.peerAddresses.peerDao().secondary;
        insert.insert(new ValueHolder(address(silent)));
        insert.insert(new ValueHolder(gone));
        ConnectionEvents d = start("d", table);

        walk(d);

        assertEquals(Set.of(), routed(d));
        // the unreached peer (connect failed) keeps its row; the one that did not answer loses it
        assertEquals(List.of(gone), table.getRandomAddresses());
    }
}
