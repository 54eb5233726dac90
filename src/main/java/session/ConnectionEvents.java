package session;

import java.security.KeyPair;

import libp2p.PeerId;

/** The node as a token signer: its key pair and its peer id. */
public interface ConnectionEvents {
    KeyPair keyPair();

    PeerId identity();
}
