// Stands in for agent15's ApplicationLayerProtocolNegotiationExtension (sent and received).
package tls;

import java.util.List;

import quic.connection.codec.Encodable;
import tech.kwik.agent15.extension.ApplicationLayerProtocolNegotiationExtension;

public final class AlpnExtension implements Encodable {
    public final String[] protocols;

    public AlpnExtension(String[] protocols) {
        this.protocols = protocols;
    }

    public static AlpnExtension forProtocol(String protocol) {
        return new AlpnExtension(new String[]{protocol});
    }

    @Override
    public byte[] encode() {
        return new ApplicationLayerProtocolNegotiationExtension(List.of(protocols)).getBytes();
    }
}
