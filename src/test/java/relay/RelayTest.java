/*
 * Checks the relay's reservations and relayed connects with three real nodes on loopback UDP
 * inside Robolectric. Each test gets fresh nodes. startNodes sets the relay limit properties
 * before any node starts, opens a peers table used only by B and opens one shared block store.
 * stopNodes clears the properties and closes every node and both databases. The helpers find the
 * connected QUIC connection to a peer, read the reservation that connect stores in that
 * connection's attributes, and let a node dial A without reserving, which RelayPeer needs in order
 * to ask for a CONNECT.
 */
package relay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.peer.ReservationResult;
import app.peers.PeerAddressRepository;
import app.service.ConnectionEvents;
import app.ui.FilesActionHandler;
import blocks.BlockId;
import codec.MessageCodec;
import config.RelayLimits;
import coroutine.context.Builders;
import database.DatabaseSession;
import libp2p.Connection;
import libp2p.PeerId;
import libp2p.Transport;
import protocol.Protocols;
import quic.connection.ClientConnection;
import quic.connection.ConnectionState;
import quic.connection.QuicConnectionBase;
import quic.connection.Stream;
import relay.proto.RelayMessage;
import relay.proto.StatusCode;
import storage.BlockStoreImpl;
import threads.odin.data.blocks.Blocks;
import threads.odin.data.peers.Peers;

/** Nodes A (the relay), B and C in one JVM; the limits of the relay are set to 3600 s and 4096 bytes. */
@RunWith(RobolectricTestRunner.class)
public class RelayTest {
    /**
     * Every node made by start, so stopNodes can close them all.
     */
    final List<ConnectionEvents> nodes = new ArrayList<>();
    Peers table;
    BlockStoreImpl blocks;
    ConnectionEvents a;
    ConnectionEvents b;
    ConnectionEvents c;

    @Before
    public void startNodes() throws Exception {
        // Set before any node starts; the tests expect 3600 and 4096 back in reservations and
        // CONNECT statuses.
        System.setProperty("odin.relay.duration", "3600");
        System.setProperty("odin.relay.data", "4096");
        table = DatabaseSession.build(RuntimeEnvironment.getApplication(), Peers.class, "peers-b");
        blocks = new BlockStoreImpl(DatabaseSession.build(RuntimeEnvironment.getApplication(), Blocks.class, "blocks"));
        a = start("a", null);
        // Only B gets a peer address repository, backed by the peers table.
        b = start("b", new PeerAddressRepository(table));
        c = start("c", null);
    }

    @After
    public void stopNodes() {
        System.clearProperty("odin.relay.duration");
        System.clearProperty("odin.relay.data");
        nodes.forEach(ConnectionEvents::close);
        table.close();
        blocks.database.close();
    }

    ConnectionEvents start(String name, PeerAddressRepository peers) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        dir.mkdirs();
        // All three nodes share the one block store; a node's address is read back from its socket
        // by at, not passed in here.
        ConnectionEvents node = new ConnectionEvents(dir, 0, name, blocks, peers, peer -> false, null, null);
        nodes.add(node);
        return node;
    }

    static Connection at(ConnectionEvents node) {
        // Builds a node's loopback address from its own peer id and bound UDP port; reservation
        // peers and collected reservation sets are compared against it.
        return new Connection(node.self(), new byte[]{127, 0, 0, 1}, node.socket.getLocalPort());
    }

    static QuicConnectionBase connectionTo(ConnectionEvents node, PeerId peer) {
        // Takes the first connection to the peer that is in the Connected state; orElseThrow
        // raises NoSuchElementException when there is none, which fails the test.
        return node.manager.getConnections().stream().filter(connection -> peer.equals(connection.getRemotePeerId())
                && connection.state.get() == ConnectionState.Connected).findFirst().orElseThrow();
    }

    static ReservationResult reservation(QuicConnectionBase connection) {
        // Returns null when the connection carries no reservation.
        return (ReservationResult) connection.attributes.get("RESERVATION");
    }

    /** C's connection to A, without a reservation (the relay refuses CONNECT to a reserved peer). */
    ClientConnection dialA(ConnectionEvents node) throws Exception {
        // Connects through Builders with the node's own credentials, socket and manager rather
        // than through node.connect, which the tests use to reserve.
        return Builders.connect(node, at(a), null, node.credentials, node.socket, node.manager);
    }

    @Test
    public void connectReservesOnTheRelayAndTheReservationIsListed() throws Exception {
        // A plain connect to A makes B reserve. The reservation records A's address, the
        // configured limits and an expiry about an hour ahead: a clock at 1000 s gives an expiry
        // near 4600, within a 60 s slack.
        b.connect(at(a));

        ReservationResult reservation = reservation(connectionTo(b, a.self()));
        assertEquals(at(a), reservation.peer);
        assertEquals(3600, reservation.limits.duration);
        assertEquals(4096, reservation.limits.data);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 + 3600 - reservation.expiry) < 60);
        // On A's side, the connection from B is flagged RELAYED.
        assertEquals(Boolean.TRUE, connectionTo(a, b.self()).attributes.get("RELAYED"));
        assertEquals(Set.of(at(a)), FilesActionHandler.collectReservations(b));
    }

    @Test
    public void upkeepRenewsReservationsExpiringSoonAndClosesConnectionsWithout() throws Exception {
        // B reserves on both A and C. The reservation on A is then replaced by one expiring 240 s
        // from now, so upkeep sees it as expiring soon, while C's stays about an hour away.
        b.connect(at(a));
        b.connect(at(c));
        QuicConnectionBase toA = connectionTo(b, a.self());
        QuicConnectionBase toC = connectionTo(b, c.self());
        ReservationResult old = reservation(toA);
        ReservationResult far = reservation(toC);
        toA.attributes.put("RESERVATION", new ReservationResult(old.peer, old.limits, System.currentTimeMillis() / 1000 + 240));
        // A third connection, made to C through the manager, carries no reservation, so upkeep
        // must close it.
        ClientConnection unreserved = b.manager.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                c.socket.getLocalPort()), System.currentTimeMillis() + 5000);

        FilesActionHandler.syncReservations(b);

        // Renewed: the expiry is back to about an hour out, more than 3000 s away.
        assertTrue(reservation(toA).expiry > System.currentTimeMillis() / 1000 + 3000);
        // assertSame shows that upkeep left C's far-off reservation object in place.
        assertSame(far, reservation(toC));
        assertNotEquals(ConnectionState.Connected, unreserved.state.get());
        assertEquals(Set.of(at(a), at(c)), FilesActionHandler.collectReservations(b));
    }

    @Test
    public void upkeepKeepsTheConnectionsOtherNodesOpened() throws Exception {
        byte[] data = "a block of B".getBytes(StandardCharsets.UTF_8);
        // The block id is the SHA-256 of the data, put into the shared store so that B can serve
        // it.
        BlockId key = new BlockId(MessageDigest.getInstance("SHA-256").digest(data));
        blocks.put(key, data);
        // C reserves on B, so on that connection B is the relay.
        c.connect(at(b));
        QuicConnectionBase reserved = c.manager.getConnections().stream().filter(connection -> connection instanceof ClientConnection
                && b.self().equals(connection.getRemotePeerId())).findFirst().orElseThrow();
        // A lite-transport connection to B, opened from outside with A's certificate and a fresh
        // DatagramSocket; upkeep on B must leave it open.
        ClientConnection lite = Builders.dial(Transport.lite, b.self(), new InetSocketAddress(InetAddress.getLoopbackAddress(),
                b.socket.getLocalPort()), a.credentials.certificate, a.credentials.privateKey, null, new DatagramSocket(), null, 5000);

        FilesActionHandler.syncReservations(b);

        // After upkeep, B's side and C's side of C's reserving connection both stay connected.
        assertEquals(ConnectionState.Connected, connectionTo(b, c.self()).state.get());
        assertEquals(ConnectionState.Connected, reserved.state.get());
        assertEquals(at(b), reservation(reserved).peer);
        Stream stream = lite.createStream(lite, Protocols.BLOCK.id, null);
        // Fetching the block over the lite connection shows it is still open: the request is the
        // BLOCK header followed by the key bytes, and the answer must be the stored data.
        assertArrayEquals(data, stream.sendAndReceive(MessageCodec.encode(MessageCodec.concat(MessageCodec.header(Protocols.BLOCK), key.bytes))));
    }

    @Test
    public void relayedConnectJoinsStreamsForTheHolePunchUntilTheLimits() throws Exception {
        // B reserves on A, and C dials A without reserving so that it may request a CONNECT to B.
        b.connect(at(a));
        ClientConnection toA = dialA(c);
        RelayPeer relayed = new RelayPeer(toA, b.self());
        RelayMessage status = relayed.status();
        assertEquals(StatusCode.OK, status.getStatus());
        // The OK status carries the data limit of 4096 bytes.
        assertEquals(4096, status.getLimit().getData());

        // B's stop side answers C's addresses with its own and, on SYNC, dials C's directly
        relayed.send(100, c.addresses());
        assertTrue(relayed.addresses(b.self()).contains(at(b)));
        relayed.send(300, List.of());
        // Polls up to 100 times at 100 ms, about 10 s, for the direct connection the hole punch
        // makes.
        for (int i = 0; i < 100 && c.connections().stream().noneMatch(peer -> peer.peerId.equals(b.self())); i++) {
            Thread.sleep(100);
        }
        assertTrue(c.connections().stream().anyMatch(peer -> peer.peerId.equals(b.self())));

        // the data limit: what reaches 4096 bytes resets both streams
        relayed.stream.receiveData(false, MessageCodec.encode(new byte[4096]));
        assertTrue(relayed.reset.await(5, TimeUnit.SECONDS));

        // the duration limit: a message after it resets them
        a.dispatchRegistry.handlers.put(Protocols.STOP, new RelayHandler(a, new RelayLimits(1, 0)));
        RelayPeer timed = new RelayPeer(toA, b.self());
        assertEquals(StatusCode.OK, timed.status().getStatus());
        Thread.sleep(1500);
        timed.send(100, c.addresses());
        assertTrue(timed.reset.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void refusalsCarryTheirStatus() throws Exception {
        // Before B reserves, a CONNECT to B is answered with NO_RESERVATION.
        assertEquals(StatusCode.NO_RESERVATION, new RelayPeer(dialA(c), b.self()).status().getStatus());

        // one reservation per peer: a second connection of B's is refused and closed
        b.connect(at(a));
        try {
            b.connect(at(a));
            fail();
        } catch (ConnectException refused) {
            // The refusal surfaces as a ConnectException whose message names the status.
            assertEquals("RESERVATION STATUS = RESERVATION_REFUSED", refused.getMessage());
        }
        // Only the first connection to A stays, so B has exactly one Connected connection.
        assertEquals(1, b.manager.getConnections().stream()
                .filter(connection -> connection.state.get() == ConnectionState.Connected).count());
    }
}
