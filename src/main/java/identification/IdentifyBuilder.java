/*
 * Builds Identify messages; each setter calls copyOnWrite before writing one field of the
 * instance.
 */
package identification;

import protobuf.ByteString;
import protobuf.MessageBuilder;

public final class IdentifyBuilder extends MessageBuilder<Identify> {
    public IdentifyBuilder() {
        super(Identify.DEFAULT_INSTANCE);
    }

    // The encoded PublicKey message of the peer.
    public void setPublicKey(ByteString publicKey) {
        copyOnWrite();
        ((Identify) instance).publicKey = publicKey;
    }

    public void setProtocolVersion(String protocolVersion) {
        copyOnWrite();
        ((Identify) instance).protocolVersion = protocolVersion;
    }

    /**
     * A null argument leaves the field unset, so writeTo omits field 6.
     */
    public void setAgentVersion(String agentVersion) {
        copyOnWrite();
        ((Identify) instance).agentVersion = agentVersion;
    }
}
