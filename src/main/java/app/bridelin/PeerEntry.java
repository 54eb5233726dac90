/*
 * Record of a known peer: its node id, its connection address and whether it may be evicted or
 * dropped. Equality and hash use only the node id, so sets keep at most one entry per node,
 * whatever its address or flag.
 */
package app.bridelin;

import libp2p.Connection;
import node.NodeId;

public final class PeerEntry {

    public final NodeId node;
    public final Connection address;
    /**
     * Checked by PeerBucket before evicting this peer for a newcomer, and by PeerQueryTask before
     * removing it from the bucket after a failed query.
     */
    public final boolean removable;

    public PeerEntry(NodeId node, Connection address, boolean removable) {
        this.node = node;
        this.address = address;
        this.removable = removable;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;
        PeerEntry peer = (PeerEntry) that;
        return this.node.equals(peer.node);
    }

    @Override
    public int hashCode() {
        return node.hashCode();
    }

    @Override
    public String toString() {
        final Object[] values = {this.node, this.address, this.removable};
        final String names = "e;f;g";
        // Splits the labels into e, f and g, which are paired in order with node, address and
        // removable.
        final String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        final StringBuilder builder = new StringBuilder();
        androidx.activity.h_2.t(PeerEntry.class, builder, "[");
        for (int i = 0; i < fields.length; i++) {
            builder.append(fields[i]).append("=").append(values[i]);
            if (i != fields.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
