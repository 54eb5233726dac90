/*
 * Builder for ProtoMessage: each setter calls copyOnWrite first, then writes the field into
 * instance and ORs in its presence bit, 1 for the type and 2 for the data;
 * ProtoMessage.isInitialized needs both.
 */
package app.security;

import protobuf.ByteString;
import protobuf.MessageBuilder;

public final class DefaultInstance extends MessageBuilder<ProtoMessage> {
    public DefaultInstance() {
        super(ProtoMessage.defaultInstance);
    }

    public void setType(Protocol type) {
        copyOnWrite();
        ((ProtoMessage) instance).protocol_ = type.getNumber();
        ((ProtoMessage) instance).bitField0_ |= 1;
    }

    // The key bytes, from which the peer id is derived.
    public void setData(ByteString data) {
        copyOnWrite();
        ((ProtoMessage) instance).data_ = data;
        ((ProtoMessage) instance).bitField0_ |= 2;
    }
}
