/*
 * Derives and holds the packet protection keys for one endpoint. The own and peer arrays are
 * indexed by PacketSpace ordinal. computeInitialKeys fills only the Initial slots, using the
 * version's salt and the client's destination connection id, and getKeys reads from the peer side.
 * Slots that have not been set are null.
 */
package quic.connection;

/** The packet protection keys of one side of a connection, per packet number space. */
public final class KeySchedule {
    private static final byte[] SALT_V1 = hex("38762cf7f55934b34d179ae6a4c80cadccbb7f0a");
    private static final byte[] SALT_V2 = hex("0dede3def700a6db819381be6e269dcbf9bd2ed9");

    public final QuicVersion version;
    public final Perspective perspective;
    /** The keys this side protects its packets with. */
    public final PacketKeys[] ownKeys = new PacketKeys[3];
    /** The keys of the peer's packets. */
    public final PacketKeys[] peerKeys = new PacketKeys[3];

    public KeySchedule(QuicVersion version, Perspective perspective) {
        this.version = version;
        this.perspective = perspective;
    }

    /** The Initial keys from the destination connection id of the client's first Initial. */
    public void computeInitialKeys(byte[] destinationConnectionId) {
        // Expands the secret under the "client in" and "server in" labels to 32 bytes each, so
        // both endpoints derive the same pair of keys.
        byte[] initialSecret = PacketKeys.hmac(version.isV2() ? SALT_V2 : SALT_V1, destinationConnectionId);
        PacketKeys client = PacketKeys.fromSecret(version, PacketKeys.expandLabel(initialSecret, "client in", 32));
        PacketKeys server = PacketKeys.fromSecret(version, PacketKeys.expandLabel(initialSecret, "server in", 32));
        boolean isClient = perspective == Perspective.Client;
        // A client protects its packets with the client keys and reads with the server keys; a
        // server does the reverse.
        ownKeys[PacketSpace.Initial.ordinal()] = isClient ? client : server;
        peerKeys[PacketSpace.Initial.ordinal()] = isClient ? server : client;
    }

    /** The keys of the peer's packets in the space. */
    public PacketKeys getKeys(PacketSpace space) {
        return peerKeys[space.ordinal()];
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair of hex digits becomes one byte; for example, "ff" becomes (byte) 255,
            // which is -1. An odd trailing digit is ignored.
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
