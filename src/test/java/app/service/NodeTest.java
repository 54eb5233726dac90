/*
 * Starts two nodes, A and B, in one JVM with one shared block store; each node has its own
 * directory and agent string. B reaches A either through dialA over its own socket or through a
 * lite dial from a fresh datagram socket. Over these it checks identify, block fetch, signed
 * envelope push and pull, the reset of an unserved protocol and a peer id that survives a restart.
 * Pushed envelopes collect in received and pull requests in asked. Both are written from node
 * threads, so they are copy-on-write lists.
 */
package app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.peer.ConnectionBase;
import app.peer.Credentials;
import app.peer.Payload;
import app.peer.SignatureVerifier;
import app.peer.SignedEnvelope;
import blocks.BlockId;
import codec.AddressCodec;
import codec.MessageCodec;
import coroutine.context.Builders;
import database.DatabaseSession;
import identification.Identify;
import libp2p.Connection;
import libp2p.PeerId;
import libp2p.Transport;
import protobuf.GeneratedMessage;
import protocol.Protocols;
import quic.connection.ClientConnection;
import quic.connection.FrameHandler;
import quic.connection.Stream;
import quic.connection.StreamListener;
import quic.connection.SwitchFunction;
import storage.BlockStoreImpl;
import threads.odin.data.blocks.Blocks;

/** Two nodes in one JVM on 127.0.0.1: B dials A and uses what A serves. */
@RunWith(RobolectricTestRunner.class)
public class NodeTest {
    /**
     * The payload type bytes that sign signs together with the payload; a verifier must use the
     * same type.
     */
    static final byte[] TYPE = "test-record".getBytes(StandardCharsets.UTF_8);
    final List<Object> received = new CopyOnWriteArrayList<>();
    final List<ConnectionBase> asked = new CopyOnWriteArrayList<>();
    BlockStoreImpl blocks;
    ConnectionEvents a;
    ConnectionEvents b;

    /**
     * The pull handler reads the field a when a request comes in, so a request to either node is
     * answered with A's signature. Each node keeps its files under a directory named after it.
     */
    ConnectionEvents start(String name) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        dir.mkdirs();
        return new ConnectionEvents(dir, 0, "agent-" + name, blocks, null, peer -> false, request -> {
            asked.add(request);
            return sign(a.credentials, request.payload);
        }, received::add);
    }

    @Before
    public void startNodes() throws Exception {
        // The block store is built first because start hands the same store to both nodes.
        blocks = new BlockStoreImpl(DatabaseSession.build(RuntimeEnvironment.getApplication(), Blocks.class, "blocks"));
        a = start("a");
        b = start("b");
    }

    @After
    public void stopNodes() {
        a.close();
        b.close();
    }

    /**
     * Signs with Ed25519 over Payload.encode of the payload and TYPE. Checked exceptions are
     * wrapped in IllegalStateException so the method can be called from start's handler lambda.
     */
    static SignedEnvelope sign(Credentials credentials, Payload payload) {
        try {
            Signature signature = Signature.getInstance("Ed25519");
            signature.initSign(credentials.keyPair.getPrivate());
            signature.update(Payload.encode(payload, TYPE));
            return new SignedEnvelope(credentials.peerId(), TYPE, payload, signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] serialize(Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the ObjectOutputStream, which flushes it, before toByteArray
        // reads the bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        return bytes.toByteArray();
    }

    InetSocketAddress addressOfA() {
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), a.socket.getLocalPort());
    }

    /** B's libp2p connection to A, from B's own socket. */
    ClientConnection dialA() throws Exception {
        Connection target = new Connection(a.self(), InetAddress.getLoopbackAddress().getAddress(), a.socket.getLocalPort());
        return Builders.connect(b, target, null, b.credentials, b.socket, b.manager);
    }

    /** One lite request to A: the protocol's line, then the data; the raw reply. */
    byte[] lite(ClientConnection connection, Protocols protocol, byte[] data) throws Exception {
        Stream stream = connection.createStream(connection, protocol.id, null);
        // Sends one encoded message made of the protocol's header followed by data, and returns
        // A's reply unparsed.
        return stream.sendAndReceive(MessageCodec.encode(MessageCodec.concat(MessageCodec.header(protocol), data)));
    }

    ClientConnection liteToA() throws Exception {
        return Builders.dial(Transport.lite, a.self(), addressOfA(), b.credentials.certificate,
                b.credentials.privateKey, null, new DatagramSocket(), null, 5000);
    }

    @Test
    public void identifyCarriesAddressesProtocolsAgentAndPublicKey() throws Exception {
        ClientConnection connection = dialA();
        Stream stream = connection.createStream(connection, Protocols.IDENTIFY.id, null);
        // The request carries the negotiation header and the identify header, and A's reply is
        // parsed as an Identify message.
        Identify identify = (Identify) GeneratedMessage.parseFrom(Identify.DEFAULT_INSTANCE,
                stream.sendAndReceive(MessageCodec.header(Protocols.NEGOTIATION, Protocols.IDENTIFY)));

        assertEquals(a.addresses(), identify.listenAddrs.stream()
                .map(address -> AddressCodec.decode(address.toByteArray())).collect(Collectors.toSet()));
        assertTrue(a.addresses().contains(new Connection(a.self(), new byte[]{127, 0, 0, 1}, a.socket.getLocalPort())));
        assertEquals(Set.of(Protocols.IDENTIFY.name, Protocols.DHT.name, Protocols.HOLE_PUNCH.name, Protocols.STOP.name),
                new HashSet<>(identify.protocols));
        assertEquals("agent-a", identify.agentVersion);
        byte[] multihash = PeerId.toBytes(a.self());
        // The public key field equals A's peer-id multihash without its two leading bytes.
        assertArrayEquals(Arrays.copyOfRange(multihash, 2, multihash.length), identify.publicKey.toByteArray());
        // A lists B among its connections after the dial.
        assertTrue(a.connections().stream().anyMatch(peer -> peer.peerId.equals(b.self())));
    }

    @Test
    public void blockFetchedOverLiteAndAbsentOneGetsTheDefaultReply() throws Exception {
        byte[] data = "a block of A".getBytes(StandardCharsets.UTF_8);
        BlockId key = new BlockId(java.security.MessageDigest.getInstance("SHA-256").digest(data));
        // The key is the block's SHA-256 digest. Putting it in the shared store makes it available
        // to A.
        blocks.put(key, data);
        ClientConnection connection = liteToA();

        assertArrayEquals(data, lite(connection, Protocols.BLOCK, key.bytes));
        // A key that was never put gets DEFAULT_REPLY rather than an error.
        assertArrayEquals(MessageCodec.DEFAULT_REPLY, lite(connection, Protocols.BLOCK, new byte[32]));
        connection.close();
    }

    @Test
    public void envelopesArePushedCheckedAndPulled() throws Exception {
        ClientConnection connection = liteToA();
        SignedEnvelope envelope = sign(b.credentials, new Payload("pushed".getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals(MessageCodec.DEFAULT_REPLY, lite(connection, Protocols.PUSH, serialize(envelope)));
        // Pushes are delivered on another thread, so this waits up to 500 × 10 ms = 5 s for the
        // first one.
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            Thread.sleep(10);
        }
        SignedEnvelope got = (SignedEnvelope) received.get(0);
        assertEquals(b.self(), got.peerId);
        assertArrayEquals(envelope.payload.data, got.payload.data);

        // The signature of "pushed" is reused for a different payload, so the check fails and
        // received stays at one entry.
        SignedEnvelope forged = new SignedEnvelope(b.self(), TYPE, new Payload("forged".getBytes(StandardCharsets.UTF_8)),
                envelope.signature);
        // the refusal resets the stream, which the request reports
        assertThrows(ConnectException.class, () -> lite(connection, Protocols.PUSH, serialize(forged)));
        assertEquals(1, received.size());

        Payload wanted = new Payload("wanted".getBytes(StandardCharsets.UTF_8));
        // A answers the pull with wanted signed by its own key. The verifier, built from A's peer
        // id bytes, checks that signature against the payload and its type, and asked shows the
        // request came from B.
        byte[] reply = lite(connection, Protocols.PULL, serialize(wanted));
        SignedEnvelope pulled = (SignedEnvelope) new ObjectInputStream(new ByteArrayInputStream(reply)).readObject();
        assertEquals(a.self(), pulled.peerId);
        assertArrayEquals(wanted.data, pulled.payload.data);
        new SignatureVerifier(a.self().bytes).verify(Payload.encode(pulled.payload, pulled.payloadType), pulled.signature);
        assertEquals(b.self(), asked.get(0).peerId);
        connection.close();
    }

    @Test
    public void streamAskingForAProtocolNotServedIsReset() throws Exception {
        ClientConnection connection = dialA();
        CountDownLatch reset = new CountDownLatch(1);
        StreamListener listener = new StreamListener() {
            public void onError(Throwable throwable) {
            }

            public void onStreamOpen(Stream s) {
            }

            public void onStreamClose(Stream s) {
                reset.countDown();
            }

            public FrameHandler getBody() {
                return new FrameHandler() {
                    public void onMessage(Stream stream, byte[] message) {
                    }
                };
            }
        };
        Stream stream = connection.createStream(connection, Protocols.NEGOTIATION.id, new SwitchFunction(0, listener));
        // The stream is fed the negotiation header and then a line for a ping protocol, which is
        // absent from the four protocols identify lists. The refusal closes the stream, and the
        // latch waits up to 5 s for onStreamClose.
        stream.receiveData(false, MessageCodec.concat(MessageCodec.header(Protocols.NEGOTIATION),
                MessageCodec.encode("/ipfs/ping/1.0.0\n".getBytes(StandardCharsets.UTF_8))));
        assertTrue(reset.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void nodeStartedAgainKeepsItsPeerId() throws Exception {
        PeerId before = a.self();
        a.close();
        // Restarting A in the same directory "a" gives the same peer id, while B, in its own
        // directory, has a different one.
        a = start("a");
        assertEquals(before, a.self());
        assertNotEquals(before, b.self());
    }
}
