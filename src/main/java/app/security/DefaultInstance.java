package app.security;

import protobuf.y_2;

public final class DefaultInstance extends y_2 {
    public DefaultInstance() {
        super(ProtoMessage.defaultInstance);
    }
}
