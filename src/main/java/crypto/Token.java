package crypto;

import libp2p.PeerId;

/** A signed token: who signed, for which key and version, and the signature. */
public final class Token {
    public final PeerId identity;
    public final Key key;
    public final Version version;
    public final byte[] signature;

    public Token(PeerId identity, Key key, Version version, byte[] signature) {
        this.identity = identity;
        this.key = key;
        this.version = version;
        this.signature = signature;
    }
}
