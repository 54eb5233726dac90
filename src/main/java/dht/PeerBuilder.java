/*
 * Builds Peer messages, starting from the shared default Peer instance.
 */
package dht;

import protobuf.MessageBuilder;

public final class PeerBuilder extends MessageBuilder<Peer> {
    public PeerBuilder() {
        super(Peer.DEFAULT_INSTANCE);
    }
}
