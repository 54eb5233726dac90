/*
 * Holds the protocol-to-handler map a node serves; the map passed in is stored as is, not copied.
 */
package protocol;

import java.util.Map;

import base.AbstractFrame;

/** The stream handler of each protocol. */
public final class HandlerRegistry extends AbstractFrame {
    public final Map<Protocols, StreamHandler> handlers;

    public HandlerRegistry(Map<Protocols, StreamHandler> handlers) {
        this.handlers = handlers;
    }
}
