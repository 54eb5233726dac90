/*
 * Pairs a packet with two callbacks and exposes each under two names. packet aliases target,
 * lossCallback aliases onSuccess, and ackCallback aliases onError. equals, hashCode and toString
 * use only the first three fields, which covers all six because the others hold the same
 * references.
 */
package quic.connection;

import base.AbstractFrame;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Holds a packet to send with its loss callback (also held as onSuccess) and its ack callback
 * (also held as onError).
 */
public final class PacketBundle extends AbstractFrame {
    public final Packet target;
    public final Consumer onSuccess;
    public final Consumer onError;
    public final Packet packet;
    public final Consumer lossCallback;
    public final Consumer ackCallback;

    /**
     * Whatever is passed as onSuccess becomes the loss callback, and onError becomes the ack
     * callback. Swapping the arguments swaps the roles.
     */
    public PacketBundle(Packet target, Consumer onSuccess, Consumer onError) {
        this.target = target;
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.packet = target;
        this.lossCallback = onSuccess;
        this.ackCallback = onError;
    }

    @Override
    public final boolean equals(Object o) {
        // Only an object of exactly this class can be equal, and null gives false.
        if (o != null) {
            Class c = o.getClass();
            if (PacketBundle.class == c) {
                Consumer onError = this.onError;
                Object[] values = {target, onSuccess, onError};
                PacketBundle other = (PacketBundle) o;
                Consumer otherOnError = other.onError;
                // The consumers are compared with their own equals. For lambdas this usually means
                // identity, so two pairs built from separate lambdas differ.
                return Arrays.equals(values, new Object[]{other.target, other.onSuccess, otherOnError});
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Consumer onError = this.onError;
        // Hashes the same three values that equals compares, keeping hashCode consistent with
        // equals.
        int i = Arrays.hashCode(new Object[]{target, onSuccess, onError}) * 31;
        // Adding the class hash changes no equality outcome, because it is the same for every
        // instance.
        return PacketBundle.class.hashCode() + i;
    }

    @Override
    public final String toString() {
        Consumer onError = this.onError;
        Object[] values = {target, onSuccess, onError};
        // The label literal is never empty, so the split branch is always taken and names gets
        // three entries.
        int length = "e;f;g".length();
        int i = 0;
        String[] names;
        if (length == 0) {
            names = new String[0];
        } else {
            // Labels e, f, g pair by position with target, onSuccess and onError. Both arrays must
            // keep the same length and order.
            names = "e;f;g".split(";");
        }
        Class<PacketBundle> type = PacketBundle.class;
        StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(type, builder, "[");
        // Writes label=value pairs separated by commas and closes with "]".
        for (; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
