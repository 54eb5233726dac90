package quic.connection;

/** The packets' name for the statics of PacketCodec2. */
public final class PacketEncoder {
    private PacketEncoder() {
    }

    public static byte encodePacketNumberLength(byte type, long packetNumber) {
        return PacketCodec2.encodePacketNumberLength(type, packetNumber);
    }

    public static byte[] encodePacketNumber(long packetNumber) {
        return PacketCodec2.encodePacketNumber(packetNumber);
    }

    public static byte[] serializePayload(ExtensionType[] frames, int packetNumberLength) {
        return PacketCodec2.serializePayload(frames, packetNumberLength);
    }

    public static byte[] encryptPacket(byte[] header, int packetNumberLength, byte[] payload, PacketKeys keys, long packetNumber) {
        return PacketCodec2.encryptPacket(header, packetNumberLength, payload, keys, packetNumber);
    }
}
