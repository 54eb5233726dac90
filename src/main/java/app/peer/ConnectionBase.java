/*
 * An immutable value; ConnectionEvents hands it to its envelopeFactory to choose the envelope a
 * pull gets.
 */
package app.peer;

import libp2p.PeerId;

/** A pull request as the envelope factory sees it: the payload asked for and the asking peer. */
public final class ConnectionBase {
    public final Payload payload;
    public final PeerId peerId;

    public ConnectionBase(Payload payload, PeerId peerId) {
        this.payload = payload;
        this.peerId = peerId;
    }
}
