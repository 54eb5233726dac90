/*
 * Builds a Limit from the default instance, calling copyOnWrite before each write through the
 * message's package-private setters.
 */
package relay.proto;

import protobuf.MessageBuilder;

public final class LimitBuilder extends MessageBuilder<Limit> {
    public LimitBuilder() {
        super(Limit.DEFAULT_INSTANCE);
    }

    public void setDuration(int duration) {
        copyOnWrite();
        ((Limit) instance).setDuration(duration);
    }

    public void setData(long data) {
        copyOnWrite();
        ((Limit) instance).setData(data);
    }
}
