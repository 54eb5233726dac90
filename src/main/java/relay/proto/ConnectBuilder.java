/*
 * Builds a ConnectMessage starting from the default instance. Each setter calls copyOnWrite before
 * writing, and the message's setters are package-private, so code in other packages sets fields
 * through this builder.
 */
package relay.proto;

import protobuf.MessageBuilder;

public final class ConnectBuilder extends MessageBuilder<ConnectMessage> {
    public ConnectBuilder() {
        super(ConnectMessage.DEFAULT_INSTANCE);
    }

    public void setType(ConnectType type) {
        copyOnWrite();
        ((ConnectMessage) instance).setType(type);
    }

    public void setPeer(PeerInfo peer) {
        copyOnWrite();
        ((ConnectMessage) instance).setPeer(peer);
    }
}
