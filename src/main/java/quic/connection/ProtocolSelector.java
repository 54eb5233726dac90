/*
 * Dispatches a stream's messages by protocol. Until a protocol is chosen, each message is read as
 * a UTF-8 protocol line and looked up with Protocols.of. A negotiation line is ignored, and the
 * first line whose protocol has a handler in the registry is saved in protocol and its handler is
 * started. After that every message goes straight to that handler's onData.
 */
package quic.connection;

import java.net.UnknownServiceException;
import java.nio.charset.StandardCharsets;

import protocol.HandlerRegistry;
import protocol.Protocols;
import protocol.StreamHandler;

/**
 * The body of a stream that selects its protocol (multistream-select): the first protocol line
 * with a registered handler selects it and starts the handler, which then gets every later
 * message; protocol stays null until then. A protocol without a handler refuses the stream.
 */
public class ProtocolSelector extends FrameHandler {
    public final HandlerRegistry registry;
    public volatile Protocols protocol;

    public ProtocolSelector(HandlerRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onMessage(Stream stream, byte[] message) throws Exception {
        Protocols selected = protocol;
        if (selected != null) {
            registry.handlers.get(selected).onData(stream, message);
            return;
        }
        String line = new String(message, StandardCharsets.UTF_8);
        selected = Protocols.of(line);
        if (selected == Protocols.NEGOTIATION) {
            return;
        }
        StreamHandler handler = selected == null ? null : registry.handlers.get(selected);
        if (handler == null) {
            // An unknown line and a known protocol without a handler both end here, with the line
            // trimmed of surrounding whitespace as the message.
            throw new UnknownServiceException(line.trim());
        }
        // Set before onStart, so later messages go to onData both while onStart runs and if it
        // throws.
        protocol = selected;
        handler.onStart(stream);
    }
}
