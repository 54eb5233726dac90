/*
 * Drives the initiating side of a relayed connect. The constructor opens a stream on a connection
 * to the relay and writes a CONNECT naming the destination peer. Every later reply the stream
 * delivers lands in the messages queue through the body handler. Callers read those replies in
 * order with next, status or addresses, and write hole punch messages with send, so the first read
 * after construction is always the relay's answer to the CONNECT. The reset latch opens once the
 * stream closes, which is how callers see the relay cut the stream at its limits.
 */
package relay;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import codec.MessageCodec;
import holepunch.HolePunch;
import libp2p.Connection;
import libp2p.PeerId;
import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protocol.Protocols;
import quic.connection.FrameHandler;
import quic.connection.QuicConnectionBase;
import quic.connection.Stream;
import quic.connection.StreamListener;
import quic.connection.SwitchFunction;
import relay.proto.MessageType;
import relay.proto.PeerInfo;
import relay.proto.PeerInfoBuilder;
import relay.proto.RelayMessage;
import relay.proto.RelayMessageBuilder;

/** The initiator of a relayed connect (a part the app never plays), for the tests and the launcher. */
public final class RelayPeer implements StreamListener {
    /**
     * Filled by body on the stream's callback thread and drained by next; it is unbounded, so
     * replies stay until read and are read in arrival order.
     */
    public final BlockingQueue<byte[]> messages = new LinkedBlockingQueue<>();
    /**
     * Counted down by onStreamClose; with a count of one, later closes change nothing, and await
     * returns true from the first close on.
     */
    public final CountDownLatch reset = new CountDownLatch(1);
    public final Stream stream;
    /**
     * Drops messages that FrameHandler.isSkipped reports, so only the messages callers read reach
     * the queue; the stream reaches it through getBody.
     */
    final FrameHandler body = new FrameHandler() {
        public void onMessage(Stream stream, byte[] message) {
            if (!FrameHandler.isSkipped(message)) {
                messages.add(message);
            }
        }
    };

    /** Opens a hop stream to the relay on the connection and asks it for a CONNECT to the peer. */
    public RelayPeer(QuicConnectionBase relay, PeerId peer) throws Exception {
        // The SwitchFunction carries this listener, so the stream's close comes back to
        // onStreamClose and its frames to body.
        stream = relay.createStream(relay, Protocols.STOP.id, new SwitchFunction(0, this));
        // Builders are taken from the default instances' newBuilderForType and cast to the
        // concrete builder types to set fields.
        PeerInfoBuilder info = (PeerInfoBuilder) PeerInfo.getDefaultInstance().newBuilderForType();
        info.setId(ByteString.copyFrom(PeerId.toBytes(peer)));
        RelayMessageBuilder connect = (RelayMessageBuilder) RelayMessage.getDefaultInstance().newBuilderForType();
        connect.setType(MessageType.CONNECT);
        connect.setDestination(info.build());
        // The CONNECT goes out with the NEGOTIATION and STOP protocol headers ahead of it as the
        // stream's first write; the later writes in send carry no headers.
        stream.receiveData(false, MessageCodec.encode(connect.build(), Protocols.NEGOTIATION, Protocols.STOP));
    }

    public byte[] next() throws InterruptedException {
        // Waits at most 10 seconds; a timeout becomes an IllegalStateException, so a silent relay
        // fails the caller instead of yielding null.
        byte[] message = messages.poll(10, TimeUnit.SECONDS);
        if (message == null) {
            throw new IllegalStateException("no answer");
        }
        return message;
    }

    /** The relay's answer to CONNECT. */
    public RelayMessage status() throws Exception {
        // Consumes the next queued message, so it must be called once, before addresses.
        return (RelayMessage) GeneratedMessage.parseFrom(RelayMessage.getDefaultInstance(), next());
    }

    /** Sends a hole punch message (CONNECT 100 with the addresses, SYNC 300) over the relayed stream. */
    public void send(int type, Collection<Connection> addresses) {
        HolePunch punch = new HolePunch();
        punch.type = type;
        punch.bitField = 1;
        // The addresses go into a mutable copy of addrs that replaces the field, each as its
        // encoded bytes; an empty collection, as for SYNC, leaves the list empty.
        punch.addrs = GeneratedMessage.mutableCopy(punch.addrs);
        addresses.forEach(address -> punch.addrs.add(ByteString.copyFrom(address.encoded())));
        stream.receiveData(false, MessageCodec.encode(punch.toByteArray()));
    }

    /** The addresses of the peer's hole punch CONNECT. */
    public Collection<Connection> addresses(PeerId peer) throws Exception {
        // Reads the next queued message as a HolePunch, so it must follow status and a send of
        // CONNECT; Connection.parse turns its addrs back into connections of the given peer.
        return Connection.parse(peer, ((HolePunch) GeneratedMessage.parseFrom(HolePunch.DEFAULT_INSTANCE, next())).addrs);
    }

    /**
     * Errors are not recorded; callers notice a failure only through next timing out or through
     * reset.
     */
    public void onError(Throwable throwable) {
    }

    public void onStreamOpen(Stream s) {
    }

    /**
     * Any close of the stream, whether the relay's reset or another close, opens the latch.
     */
    public void onStreamClose(Stream s) {
        reset.countDown();
    }

    public FrameHandler getBody() {
        return body;
    }
}
