/*
 * Pairs the hashed value with the raw key bytes; equals and hashCode look only at value.bytes, so
 * two ids with different raw bytes but the same value count as one map key.
 */
package node;

import java.util.Arrays;

/** A DHT key: value is the sha256 the XOR distance is taken on, bytes the key as sent. */
public final class NodeId {
    public final NodeIdValue value;
    public final byte[] bytes;

    public NodeId(NodeIdValue value, byte[] bytes) {
        this.value = value;
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NodeId other && Arrays.equals(value.bytes, other.value.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value.bytes);
    }
}
