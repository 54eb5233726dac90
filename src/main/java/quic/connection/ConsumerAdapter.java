/*
 * Adapts a Connection to a Consumer. With index 0 it sends the accepted EncodedFrame in the App
 * space and passes a fresh index-0 adapter as the send callback. Any other index casts the
 * argument to TransportException and closes the connection with it.
 */
package quic.connection;

import java.util.function.Consumer;

import quic.api.Connection;

public final class ConsumerAdapter implements Consumer<Object> {
    public final int i;
    public final Connection s;

    public ConsumerAdapter(Connection s, int i) {
        this.i = i;
        this.s = s;
    }

    @Override
    public void accept(Object t) {
        switch (i) {
            case 0x00 -> {
                EncodedFrame extensionType = (EncodedFrame) t;
                s.send(PacketSpace.App, extensionType, new ConsumerAdapter(s, 0));
            }
            default -> {
                TransportException ex = (TransportException) t;
                s.closeWithError(PacketSpace.App, ex);
            }
        }
    }
}
