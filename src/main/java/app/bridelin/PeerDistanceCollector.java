/*
 * Consumer that turns each peer it receives into a PeerDistance relative to localId and appends it
 * to the sink list. It is used with forEach over peer collections.
 */
package app.bridelin;

import node.NodeId;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class PeerDistanceCollector implements Consumer<PeerEntry> {

    public final int mode; // every mode appends to the sink
    /**
     * This is the caller's own list and is filled in place; callers read their results from it
     * after forEach returns.
     */
    public final List<PeerDistance> sink;
    public final NodeId localId;

    public PeerDistanceCollector(ArrayList<PeerDistance> sink, NodeId localId, int mode) {
        this.mode = mode;
        this.sink = sink;
        this.localId = localId;
    }

    @Override
    public void accept(PeerEntry peer) {
        switch (mode) {
            case 0: this.sink.add(PeerDistance.fromPeer(peer, this.localId)); break;
            default: this.sink.add(PeerDistance.fromPeer(peer, this.localId)); break;
        }
    }
}
