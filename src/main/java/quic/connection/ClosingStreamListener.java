/*
 * Stream listener that closes its body handler on every stream event: error, end of input or
 * reset. Stream also uses that same handler to decode the listener's incoming bytes. Equality,
 * hashing and toString are built from the registry and body pair, so two listeners holding equal
 * registries and bodies compare equal.
 */
package quic.connection;

import base.AbstractFrame;
import java.util.Arrays;

public final class ClosingStreamListener extends AbstractFrame implements StreamListener {
    public final AbstractFrame registry;
    public final FrameHandler body;

    /**
     * The body is the relay handler of a relayed stream.
     */
    public ClosingStreamListener(AbstractFrame registry, FrameHandler body) {
        this.registry = registry;
        this.body = body;
    }

    @Override
    public void onError(Throwable throwable) {
        body.close();
        throwable.getMessage();
    }

    @Override
    public void onStreamOpen(Stream s) {
        body.close();
    }

    @Override
    public void onStreamClose(Stream s) {
        body.close();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || ClosingStreamListener.class != o.getClass()) {
            return false;
        }
        ClosingStreamListener other = (ClosingStreamListener) o;
        // Arrays.equals compares element by element with each element's own equals. The
        // exact-class check above keeps subclasses and other AbstractFrame types from ever
        // matching.
        return Arrays.equals(new Object[]{registry, body}, new Object[]{other.registry, other.body});
    }

    @Override
    public int hashCode() {
        // Mixing in the class hash keeps this hash apart from other listener types that hash the
        // same two fields.
        return Arrays.hashCode(new Object[]{registry, body}) * 31 + ClosingStreamListener.class.hashCode();
    }

    @Override
    public String toString() {
        Object[] fieldValues = {registry, body};
        // The labels "e" and "f" are paired by index with fieldValues, so both arrays must keep
        // the same length and order.
        String[] fieldNames = "e;f".length() == 0 ? new String[]{} : "e;f".split(";");
        StringBuilder s = new StringBuilder();
        androidx.activity.h_2.t(ClosingStreamListener.class, s, "[");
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
        return body;
    }
}
