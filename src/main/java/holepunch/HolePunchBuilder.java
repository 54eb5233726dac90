package holepunch;

import protobuf.MessageBuilder;

/**
 * Builds HolePunch messages, starting from the shared default HolePunch.
 */
public final class HolePunchBuilder extends MessageBuilder<HolePunch> {
    public HolePunchBuilder() {
        super(HolePunch.DEFAULT_INSTANCE);
    }
}
