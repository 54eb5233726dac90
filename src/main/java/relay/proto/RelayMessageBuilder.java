/*
 * Builds a RelayMessage from the default instance for code outside the package, which can't reach
 * the message's setters. Each setter calls copyOnWrite and then writes the field on instance, so
 * setters may be called in any order and a later call to the same setter replaces the earlier
 * value.
 */
package relay.proto;

import protobuf.MessageBuilder;

public final class RelayMessageBuilder extends MessageBuilder<RelayMessage> {
    public RelayMessageBuilder() {
        super(RelayMessage.DEFAULT_INSTANCE);
    }

    public void setType(MessageType type) {
        copyOnWrite();
        ((RelayMessage) instance).setType(type);
    }

    public void setDestination(PeerInfo peer) {
        copyOnWrite();
        ((RelayMessage) instance).setDestination(peer);
    }

    public void setReservation(Reservation reservation) {
        copyOnWrite();
        ((RelayMessage) instance).setReservation(reservation);
    }

    public void setLimit(Limit limit) {
        copyOnWrite();
        ((RelayMessage) instance).setLimit(limit);
    }

    public void setStatus(StatusCode status) {
        // Passing UNRECOGNIZED throws IllegalArgumentException from getNumber.
        copyOnWrite();
        ((RelayMessage) instance).setStatus(status);
    }
}
