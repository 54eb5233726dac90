/*
 * Lists the three packet number spaces in order; SPACES caches values() once and ALL is that same
 * array, not a copy.
 */
package quic.connection;

/** The packet number spaces, which are also the encryption levels, in their wire order. */
public enum PacketSpace {
    Initial, Handshake, App;

    public static final PacketSpace[] SPACES = values();
    public static final PacketSpace[] ALL = SPACES;
}
