/*
 * Stream listener that routes a stream's end of input or reset to the StreamHandler registered for
 * the negotiated protocol. Each event first closes the ProtocolSelector. Open and close then read
 * its protocol, look the handler up in the registry and pass the stream on, or reset the stream
 * when no handler is registered. The selector is also the body handler that Stream feeds incoming
 * bytes into.
 */
package quic.connection;

import base.AbstractFrame;
import java.util.Arrays;
import java.util.Objects;
import protocol.HandlerRegistry;
import protocol.Protocols;
import protocol.StreamHandler;

public final class DispatchingStreamListener extends AbstractFrame implements StreamListener {
    public final HandlerRegistry registry;
    public final ProtocolSelector protocol;

    public DispatchingStreamListener(HandlerRegistry registry, ProtocolSelector protocol) {
        this.registry = registry;
        this.protocol = protocol;
    }

    @Override
    public void onError(Throwable throwable) {
        protocol.close();
    }

    @Override
    public void onStreamOpen(Stream stream) {
        protocol.close();
        // If no protocol is known after close, this throws NullPointerException, and the message
        // names the connection's protocol. Otherwise the protocol is the key for the handler map.
        Protocols p = Objects.requireNonNull(protocol.protocol, "data unknown protocol " + stream.connection.getProtocolName());
        StreamHandler handler = registry.handlers.get(p);
        if (handler != null) {
            handler.onClose(stream);
        } else {
            // Code 200 is the same reset code Stream uses when decoding fails with
            // UnknownServiceException.
            stream.sendReset(200);
        }
    }

    @Override
    public void onStreamClose(Stream s) {
        protocol.close();
        Protocols p = Objects.requireNonNull(protocol.protocol, "data unknown protocol " + s.connection.getProtocolName());
        StreamHandler handler = registry.handlers.get(p);
        if (handler != null) {
            handler.onTerminate(s);
        } else {
            // Stream calls this from sendReset after setting resetSent and listenerNotified. The
            // nested reset therefore queues no second RESET_STREAM and does not call back here,
            // but it does run finish again.
            s.resetWithCode(1);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || DispatchingStreamListener.class != o.getClass()) {
            return false;
        }
        DispatchingStreamListener other = (DispatchingStreamListener) o;
        return Arrays.equals(new Object[]{registry, protocol}, new Object[]{other.registry, other.protocol});
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{registry, protocol}) * 31 + DispatchingStreamListener.class.hashCode();
    }

    @Override
    public String toString() {
        Object[] fieldValues = {registry, protocol};
        String[] fieldNames = "e;f".length() == 0 ? new String[]{} : "e;f".split(";");
        StringBuilder s = new StringBuilder();
        androidx.activity.h_2.t(DispatchingStreamListener.class, s, "[");
        for (int i = 0; i < fieldNames.length; i++) {
            s.append(fieldNames[i]).append("=").append(fieldValues[i]);
            if (i != fieldNames.length - 1) {
                s.append(", ");
            }
        }
        return s.append("]").toString();
    }

    @Override
    public FrameHandler getBody() {
        return protocol;
    }
}
