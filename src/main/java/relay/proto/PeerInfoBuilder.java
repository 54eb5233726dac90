/*
 * Builds a PeerInfo from the default instance, calling copyOnWrite before setting the id.
 */
package relay.proto;

import protobuf.ByteString;
import protobuf.MessageBuilder;

public final class PeerInfoBuilder extends MessageBuilder<PeerInfo> {
    public PeerInfoBuilder() {
        super(PeerInfo.DEFAULT_INSTANCE);
    }

    public void setId(ByteString id) {
        copyOnWrite();
        ((PeerInfo) instance).setId(id);
    }
}
