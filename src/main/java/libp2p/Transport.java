/*
 * Declares two constants whose names are used verbatim as protocol identifiers.
 */
package libp2p;

/** The application protocols a QUIC connection negotiates; name() is the ALPN. */
public enum Transport {
    libp2p, lite
}
