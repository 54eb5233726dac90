package quic.connection;

import protocol.Protocols;

/** The body of a stream that selects its protocol (multistream-select); protocol stays null until then. */
public class ProtocolSelector extends FrameHandler {
    public volatile Protocols protocol;

    @Override
    public void onMessage(Stream stream, byte[] message) throws Exception {
        // no protocol is registered with a selector yet
        throw new java.net.UnknownServiceException(new String(message, java.nio.charset.StandardCharsets.UTF_8).trim());
    }
}
