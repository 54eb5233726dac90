/*
 * Builds a Reservation message. Each setter calls copyOnWrite before it writes to instance, so the
 * writes land on the builder's own instance, which starts from Reservation.DEFAULT_INSTANCE.
 */
package relay.proto;

import protobuf.ByteString;
import protobuf.GeneratedMessage;
import protobuf.MessageBuilder;

public final class ReservationBuilder extends MessageBuilder<Reservation> {
    public ReservationBuilder() {
        super(Reservation.DEFAULT_INSTANCE);
    }

    public void addAddresses(ByteString address) {
        copyOnWrite();
        Reservation reservation = (Reservation) instance;
        // append returns the list with the address added, and that list is stored back into addrs,
        // so repeated calls add addresses in call order.
        reservation.addrs = GeneratedMessage.append(reservation.addrs, address);
    }

    public void setExpire(long expire) {
        copyOnWrite();
        ((Reservation) instance).setExpire(expire);
    }
}
