/*
 * Builds DhtMessage instances, starting from the shared default DhtMessage.
 */
package dht;

import protobuf.MessageBuilder;

public final class DhtMessageBuilder extends MessageBuilder<DhtMessage> {
    public DhtMessageBuilder() {
        super(DhtMessage.DEFAULT_INSTANCE);
    }
}
