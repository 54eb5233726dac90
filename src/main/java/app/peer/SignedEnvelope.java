/*
 * An immutable, serializable value; checking it means verifying signature against
 * Payload.encode(payload, payloadType) with the host key of peerId.
 */
package app.peer;

import java.io.Serializable;

import libp2p.PeerId;

/** A payload signed with the Ed25519 host key of peerId, over Payload.encode(payload, payloadType). */
public final class SignedEnvelope implements Serializable {
    public final PeerId peerId;
    public final byte[] payloadType;
    public final Payload payload;
    /**
     * The raw Ed25519 signature bytes.
     */
    public final byte[] signature;

    public SignedEnvelope(PeerId peerId, byte[] payloadType, Payload payload, byte[] signature) {
        this.peerId = peerId;
        this.payloadType = payloadType;
        this.payload = payload;
        this.signature = signature;
    }
}
