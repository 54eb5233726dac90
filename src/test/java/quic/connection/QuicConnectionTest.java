/*
 * Runs real QUIC connections over loopback between a ClientConnection and a ConnectionEvents
 * server in one JVM. It covers the libp2p TLS handshake, large and lossy stream transfers, version
 * 2, stream reassembly, a peer id mismatch, a refusing gate, close and idle timeout. startServer
 * must run before dial, which reads the server's port, and stop closes the client if one was
 * dialed and always closes the server. The server's Echo collects each message into serverReceived
 * and answers with its size, and accepted collects what the server's sink receives. await polls
 * because both ends change state asynchronously.
 */
package quic.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.PeerTrustManager;
import app.net.PipelineHandlers;
import app.peer.Credentials;
import app.sink.MessageSink;
import codec.MessageCodec;
import dispatch.ConnectionEvents;
import libp2p.PeerId;
import libp2p.Transport;

/** A client and a server connection in one JVM on 127.0.0.1, the server on a port the system picks. */
@RunWith(RobolectricTestRunner.class)
public class QuicConnectionTest {
    /**
     * Created once for the class; every test uses serverId for the server and clientId for the
     * client.
     */
    static Credentials serverId;
    static Credentials clientId;
    /**
     * Written from the server side while the test reads it, hence the concurrent list.
     */
    final List<Object> accepted = new CopyOnWriteArrayList<>();
    /**
     * A fresh instance per test, so it holds only that test's messages.
     */
    final ByteArrayOutputStream serverReceived = new ByteArrayOutputStream();
    ConnectionEvents server;
    ClientConnection client;
    /**
     * A test that wants version 2 changes this before dial reads it.
     */
    QuicVersion version = QuicVersion.V1;

    @BeforeClass
    public static void identities() throws Exception {
        serverId = Credentials.create(Credentials.generateKeyPair());
        clientId = Credentials.create(Credentials.generateKeyPair());
    }

    /** A client socket that drops every dropEvery-th datagram it sends and reads close codes it receives. */
    static final class TestSocket extends DatagramSocket {
        final int dropEvery;
        final List<Long> closeCodes = new CopyOnWriteArrayList<>();
        ClientConnection connection;
        int sent;

        TestSocket(int dropEvery) throws SocketException {
            super(0, InetAddress.getLoopbackAddress());
            this.dropEvery = dropEvery;
        }

        @Override
        public void send(DatagramPacket packet) throws IOException {
            // With dropEvery 0 the counter is never touched and every datagram goes out. With 5,
            // the 5th, 10th, 15th and later multiples are dropped silently, as a lossy network
            // would drop them.
            if (dropEvery == 0 || ++sent % dropEvery != 0) {
                super.send(packet);
            }
        }

        @Override
        public void receive(DatagramPacket packet) throws IOException {
            super.receive(packet);
            PacketKeys keys = connection.lookupKeys(PacketSpace.App);
            // Decoding works on a copy, so the datagram handed back to the connection is
            // unchanged.
            ByteBuffer data = ByteBuffer.wrap(Arrays.copyOf(packet.getData(), packet.getLength()));
            byte first = data.get();
            // Only short-header packets (high bit clear) are tried, and only once the connection
            // has App keys.
            if ((first & 0x80) == 0 && keys != null) {
                byte[] id = new byte[8];
                data.get(id);
                try {
                    PacketHeader header = new PacketHeader(PacketSpace.App, QuicVersion.V1, first, 0, id, null, null);
                    for (FrameParser frame : PacketCodec.decodePacket(header, data, data.remaining(), keys,
                            connection.largestPacketNumbers[2], connection.peerTransportParameters.get()).getFrames()) {
                        if (frame instanceof ConnectionCloseFrame) {
                            closeCodes.add(((ConnectionCloseFrame) frame).errorCode);
                        }
                    }
                } catch (Exception ignored) {
                    // a packet of another key phase
                }
            }
        }
    }

    /** The server's stream listener: gathers the length-prefixed message and answers its size. */
    final class Echo extends FrameHandler implements StreamListener {
        @Override
        public void onMessage(Stream stream, byte[] message) {
            // serverReceived gathers every message the server gets in this test, and transfer
            // compares it with what was sent.
            serverReceived.write(message, 0, message.length);
            stream.receiveData(true, MessageCodec.encode(("got " + message.length).getBytes()));
        }

        public void onError(Throwable throwable) {
        }

        public void onStreamOpen(Stream s) {
        }

        public void onStreamClose(Stream s) {
        }

        public FrameHandler getBody() {
            return this;
        }
    }

    /**
     * A gate returning true refuses the peer: the refusing test passes asked::add, which returns
     * true, while the others pass peer -> false.
     */
    void startServer(Function gate, int idleTimeout) throws Exception {
        // Port 0 lets the system pick a free port, which dial later reads from server.socket.
        server = new ConnectionEvents(new DatagramSocket(0, InetAddress.getLoopbackAddress()),
                serverId.certificate, serverId.privateKey, idleTimeout);
        server.register(Transport.libp2p.name(), new PipelineHandlers(gate, (MessageSink) accepted::add),
                stream -> new Echo());
        server.start();
    }

    ClientConnection dial(PeerId expected, TestSocket socket) throws Exception {
        // client is stored before connect, so stop and the tests can reach it even when connect
        // throws.
        client = new ClientConnection(Transport.libp2p, "localhost", expected,
                new InetSocketAddress(InetAddress.getLoopbackAddress(), server.socket.getLocalPort()), version,
                262144, 262144, Long.MAX_VALUE, List.of(), new PeerTrustManager(expected), clientId.certificate,
                clientId.privateKey, new StateCallback(4), null, socket, null);
        // receive needs the connection to look up App keys, so the socket is linked before connect
        // starts traffic.
        socket.connection = client;
        client.connect(5000);
        return client;
    }

    ActiveConnection serverConnection() {
        return (ActiveConnection) server.connections.values().stream()
                .filter(c -> c instanceof ActiveConnection).findFirst().orElse(null);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 checks 10 ms apart, about six seconds, then one last check whose failure fails
        // the test.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void stop() {
        if (client != null) {
            client.close();
        }
        server.close();
    }

    @Test
    public void handshakeWithLibp2pTlsBothWays() throws Exception {
        startServer(peer -> false, 30000);
        ClientConnection client = dial(serverId.peerId(), new TestSocket(0));

        assertEquals(ConnectionState.Connected, client.connectionState.get());
        assertEquals(serverId.peerId(), client.getRemotePeerId());
        assertEquals(Transport.libp2p, client.getTransport());
        // The sink gets the client's address when the server accepts it, which happens on the
        // server's side and is awaited.
        await(() -> !accepted.isEmpty());
        // This local shadows the field, so the list is reached as this.accepted below.
        ActiveConnection accepted = serverConnection();
        assertEquals(clientId.peerId(), accepted.getRemotePeerId());
        assertEquals(Transport.libp2p, accepted.getTransport());
        assertEquals(accepted.getRemoteAddress(), this.accepted.get(0));
        // The client is already Connected here, but confirmation of the handshake is awaited
        // separately.
        await(() -> client.handshakeState.get() == HandshakeState.Confirmed);
    }

    /** 1 MB, beyond the initial stream and connection windows, then the answer. */
    byte[] transfer(ClientConnection client, byte[] data) throws Exception {
        Stream stream = client.createStream(client, Long.MAX_VALUE, null);
        // MessageCodec adds the length prefix Echo needs to find the message's end; sendAndReceive
        // returns the answer.
        byte[] answer = stream.sendAndReceive(MessageCodec.encode(data));
        // serverReceived must equal data exactly, which also shows that no byte arrived twice.
        assertArrayEquals(data, serverReceived.toByteArray());
        return answer;
    }

    @Test
    public void streamCarriesMoreThanTheWindowsAndAnAnswer() throws Exception {
        startServer(peer -> false, 30000);
        // 1 << 20 is 1048576 bytes, four times the 262144 windows given in dial, so flow control
        // credit must be renewed during the transfer.
        byte[] data = new byte[1 << 20];
        // A fixed seed keeps the data the same on every run.
        new Random(1).nextBytes(data);
        byte[] answer = transfer(dial(serverId.peerId(), new TestSocket(0)), data);
        assertEquals("got " + data.length, new String(answer));
    }

    @Test
    public void versionTwoConnectsAndCarriesAStream() throws Exception {
        startServer(peer -> false, 30000);
        version = QuicVersion.V2;
        byte[] answer = transfer(dial(serverId.peerId(), new TestSocket(0)), new byte[1000]);
        assertEquals("got 1000", new String(answer));
    }

    @Test
    public void transferCompletesWhenOneDatagramInFiveIsLost() throws Exception {
        startServer(peer -> false, 30000);
        byte[] data = new byte[200_000];
        new Random(2).nextBytes(data);
        // Every fifth datagram the client sends is lost, so lost packets must be sent again for
        // the transfer to finish.
        byte[] answer = transfer(dial(serverId.peerId(), new TestSocket(5)), data);
        assertEquals("got " + data.length, new String(answer));
    }

    /** Frames that arrive out of order and overlap: each byte is taken once, and the end is seen. */
    @Test
    public void overlappingFramesAreReassembledOnce() throws Exception {
        startServer(peer -> false, 30000);
        ClientConnection client = dial(serverId.peerId(), new TestSocket(0));
        Stream stream = client.createStream(client, Long.MAX_VALUE, null);
        // The first frame has fin set and covers 4..9. The frame 2..5 overlaps it, 3 lies inside
        // data already held, and 0..3 closes the gap, after which the buffer holds ten bytes in
        // order.
        stream.reassemble(new StreamFrame(stream.streamId, true, 4, 6, "456789".getBytes()));
        stream.reassemble(new StreamFrame(stream.streamId, false, 2, 4, "2345".getBytes()));
        stream.reassemble(new StreamFrame(stream.streamId, false, 3, 1, "3".getBytes()));
        stream.reassemble(new StreamFrame(stream.streamId, false, 0, 4, "0123".getBytes()));
        assertEquals("0123456789", stream.responseBuffer.toString());
        assertTrue(stream.endReceived);
        // Frames built from equal values hash alike.
        assertEquals(new StreamFrame(0, false, 3, 1, "3".getBytes()).hashCode(),
                new StreamFrame(0, false, 3, 1, "3".getBytes()).hashCode());
    }

    @Test
    public void clientExpectingAnotherPeerFails() throws Exception {
        startServer(peer -> false, 30000);
        // The client expects clientId while the server presents serverId, so the client rejects
        // the server's identity and connect throws ConnectException.
        assertThrows(ConnectException.class, () -> dial(clientId.peerId(), new TestSocket(0)));
        // dial stored client before connect threw, so its state can still be read.
        assertEquals(ConnectionState.Closed, client.connectionState.get());
    }

    @Test
    public void gateRefusingThePeerClosesWith201() throws Exception {
        List<Object> asked = new CopyOnWriteArrayList<>();
        startServer(peer -> asked.add(peer), 30000);
        TestSocket socket = new TestSocket(0);
        try {
            dial(serverId.peerId(), socket);
        } catch (java.net.ConnectException refusedBeforeConnectReturned) {
            // the close may arrive before connect() sees the handshake complete
        }

        // The close may arrive after connect returns, so Closed is awaited.
        await(() -> client.connectionState.get() == ConnectionState.Closed);
        // The gate was asked exactly once, with the client's id.
        assertEquals(List.of(clientId.peerId()), asked);
        // The first CONNECTION_CLOSE the client decodes carries 201.
        assertEquals(201L, (long) socket.closeCodes.get(0));
        // A refused peer never reaches the sink.
        assertTrue(accepted.isEmpty());
    }

    @Test
    public void closeBringsBothEndsToClosed() throws Exception {
        startServer(peer -> false, 30000);
        ClientConnection client = dial(serverId.peerId(), new TestSocket(0));
        await(() -> serverConnection() != null && serverConnection().connectionState.get() == ConnectionState.Connected);
        ActiveConnection accepted = serverConnection();

        // Closing the client must also close the server's side and remove it from
        // server.connections.
        client.close();
        await(() -> client.connectionState.get() == ConnectionState.Closed);
        await(() -> accepted.connectionState.get() == ConnectionState.Closed);
        await(() -> server.connections.isEmpty());
    }

    @Test
    public void idleConnectionIsClosedAfterItsTimeout() throws Exception {
        // The server's idle timeout is 300, short enough for the connection to go idle within
        // await's six seconds.
        startServer(peer -> false, 300);
        ClientConnection client = dial(serverId.peerId(), new TestSocket(0));
        await(() -> serverConnection() != null);
        ActiveConnection accepted = serverConnection();
        assertNotNull(accepted);

        // No stream is opened, so nothing keeps the connection alive and both ends reach Closed.
        await(() -> client.connectionState.get() == ConnectionState.Closed);
        await(() -> accepted.connectionState.get() == ConnectionState.Closed);
    }
}
