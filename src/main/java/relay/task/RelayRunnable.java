/*
 * Runs one relayed connect on its own thread. It dials the target through the handler and checks
 * the target's reply, then cross-links the two streams through their "STREAM" attributes and only
 * after that sends the initiator a STATUS OK with the handler's limits. A reply that is not STATUS
 * OK, or any Throwable on the way (including one from dialRelay itself), makes the runnable send
 * CONNECTION_FAILED on the initiator's stream instead.
 */
package relay.task;

import codec.MessageCodec;
import libp2p.PeerId;
import quic.connection.QuicConnectionBase;
import quic.connection.Stream;
import relay.RelayHandler;
import relay.RelayState;
import relay.RelayedConnection;
import relay.proto.ConnectType;
import relay.proto.MessageType;
import relay.proto.RelayMessage;
import relay.proto.RelayMessageBuilder;
import relay.proto.StatusCode;

/**
 * A relayed CONNECT (mode 1): the relay dials the target's stop protocol for the initiator; on the
 * target's OK the two streams are joined and the initiator gets OK with the limits, else
 * CONNECTION_FAILED.
 */
public final class RelayRunnable implements Runnable {
    public final RelayHandler handler;
    public final QuicConnectionBase target;
    public final PeerId initiator;
    public final Stream stream;
    public final int mode;

    public RelayRunnable(RelayHandler handler, QuicConnectionBase target, PeerId initiator, Stream stream, int mode) {
        this.handler = handler;
        this.target = target;
        this.initiator = initiator;
        this.stream = stream;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            // The response carried in relayed decides the outcome; the relayed stream becomes the
            // target's half of the joined pair.
            RelayedConnection relayed = handler.dialRelay(target, initiator);
            // Both the message type and the status number must match. A STATUS reply carrying any
            // other code, such as RESERVATION_REFUSED, still fails the connect.
            if (relayed.response.getType() != ConnectType.STATUS || relayed.response.status != StatusCode.OK.getNumber()) {
                RelayHandler.sendStatus(stream, StatusCode.CONNECTION_FAILED);
                return;
            }
            // joined before the initiator hears OK, so its next message is already forwarded
            relayed.stream.attributes.put("STREAM", new RelayState(stream));
            // Each stream's RelayState points at the opposite stream, which makes the join
            // symmetric: the target's stream refers to the initiator's stream, and the initiator's
            // stream refers to the target's.
            stream.attributes.put("STREAM", new RelayState(relayed.stream));
            RelayMessageBuilder builder = (RelayMessageBuilder) RelayMessage.getDefaultInstance().newBuilderForType();
            builder.setType(MessageType.STATUS);
            builder.setStatus(StatusCode.OK);
            builder.setLimit(handler.buildLimit());
            // The OK message is built from a fresh builder of the default RelayMessage, carries
            // the limit from buildLimit, and is encoded with MessageCodec before it is handed to
            // the initiator's stream.
            stream.receiveData(false, MessageCodec.encode(builder.build()));
        } catch (Throwable failed) {
            RelayHandler.sendStatus(stream, StatusCode.CONNECTION_FAILED);
        }
    }
}
