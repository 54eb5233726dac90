/*
 * Converts an endpoint's transport parameters to the bytes of the TLS extension and back. encode
 * writes the type and a placeholder length, appends each parameter through putVarLongParam or
 * putBytesParam, then fills in the length. decode checks the type with isValidPacketType, reads
 * id, length and value entries into arrays indexed by id, and builds TransportParameters from
 * them. Parameters that only a server sends are written only when perspective is Server, and any
 * runtime failure during decoding becomes TRANSPORT_PARAMETER_ERROR.
 */
package quic.connection;

import androidx.activity.h_2;
import java.nio.ByteBuffer;
import quic.connection.codec.Encodable;

/**
 * Output is a two-byte type, a two-byte body length, then one id, length and value entry per
 * parameter.
 */
public record TransportParametersExtension(QuicVersion version, TransportParameters parameters, Perspective perspective)
        implements Encodable {
    /**
     * The value is written once only to learn its encoded size; reset moves back to the mark so
     * the size prefix and the value overwrite that trial write.
     */
    public static void putVarLongParam(ByteBuffer buffer, int id, long value) {
        VarInt.writeVarInt(h_2.g(id), buffer);
        // Any mark set on the buffer earlier is replaced here.
        buffer.mark();
        var len = VarInt.writeVarInt(value, buffer);
        buffer.reset();
        // The byte count that writeVarInt returned becomes the length field, and the value follows
        // it.
        VarInt.writeVarInt(len, buffer);
        VarInt.writeVarInt(value, buffer);
    }

    public static void putBytesParam(ByteBuffer buffer, int id, byte[] out) {
        // The whole array is written after its length; a zero-length array yields an entry with
        // length 0 and no value bytes.
        VarInt.writeVarInt(h_2.g(id), buffer);
        VarInt.writeVarInt(out.length, buffer);
        buffer.put(out);
    }

    /**
     * Versions 1 and 2 accept type 0x39; every other version accepts only 0xffa5.
     */
    public static boolean isValidPacketType(int packetType, QuicVersion version) {
        // The local variable covers version 2 as well as version 1.
        var isQuicVersion1 = version.value == 1 || version.isV2();
        return isQuicVersion1 ? packetType == 0x39 : packetType == 0xffa5;
    }

    /**
     * Decodes the peer's extension (type, length, parameters) that starts at the buffer's
     * position. Absent parameters take their RFC 9000 defaults; unknown ones are skipped.
     */
    public static TransportParametersExtension decode(ByteBuffer buffer, QuicVersion version, Perspective perspective)
            throws TransportException {
        try {
            if (!isValidPacketType(buffer.getShort() & 0xffff, version)) {
                throw new TransportException(ErrorCode.TRANSPORT_PARAMETER_ERROR, "unexpected extension type");
            }
            // Example: a length field of 26 read with the position at 4 gives end 30, where the
            // parameter loop stops.
            int end = (buffer.getShort() & 0xffff) + buffer.position();
            // Indexed directly by parameter id from 0x00 to 0x11; entries for ids that do not
            // appear stay null.
            byte[][] bytes = new byte[0x12][];
            // Indexed by id, with index 0x12 holding id 0x20. Defaults that are not zero: index 3
            // (maxUdpPayloadSize) 65527, 0x0a (ackDelayExponent) 3, 0x0b (maxAckDelay) 25, 0x0e
            // (activeConnectionIdLimit) 2.
            long[] values = {0, 0, 0, 65527, 0, 0, 0, 0, 0, 0, 3, 25, 0, 0, 2, 0, 0, 0, 0};
            boolean disableMigration = false;
            while (buffer.position() < end) {
                long id = VarInt.readLong(buffer);
                int length = VarInt.readInt(buffer);
                int next = buffer.position() + length;
                if (id == 0x0c) {
                    // The flag's presence alone sets it; its value bytes are never read.
                    disableMigration = true;
                } else if (id == 0x00 || id == 0x02 || id == 0x0d || id == 0x0f || id == 0x10 || id == 0x11) {
                    // A length past the buffer's end throws BufferUnderflowException, which is
                    // caught below; a repeated id overwrites its earlier value.
                    bytes[(int) id] = new byte[length];
                    buffer.get(bytes[(int) id]);
                } else if (id < 0x0f || id == 0x20) {
                    // Reaches ids 1, 3 to 0x0b and 0x0e, plus 0x20; a repeated id keeps its last
                    // value.
                    values[id == 0x20 ? 0x12 : (int) id] = VarInt.readLong(buffer);
                }
                // Jumps to the declared end of the entry, which skips unknown ids and any bytes of
                // a known value left unread.
                buffer.position(next);
            }
            VersionInformation versionInformation = null;
            // A version_information value shorter than 4 bytes throws BufferUnderflowException,
            // which becomes the error below.
            if (bytes[0x11] != null) {
                ByteBuffer info = ByteBuffer.wrap(bytes[0x11]);
                QuicVersion chosen = new QuicVersion(info.getInt());
                // Trailing bytes that do not make up a full 4-byte version are ignored.
                QuicVersion[] others = new QuicVersion[info.remaining() / 4];
                for (int i = 0; i < others.length; i++) {
                    others[i] = new QuicVersion(info.getInt());
                }
                versionInformation = new VersionInformation(chosen, others);
            }
            // The default exponent 3 gives an ackDelayScale of 1 << 3 = 8.
            int exponent = (int) values[0x0a];
            TransportParameters parameters = new TransportParameters(bytes[0x00], versionInformation, bytes[0x02], values[0x01],
                    values[0x04], values[0x05], values[0x06], values[0x07], values[0x08], values[0x09], exponent,
                    (int) values[0x0b], (int) values[0x0e], (int) values[0x03], bytes[0x0f], bytes[0x10],
                    bytes[0x0d], disableMigration, (int) values[0x12], 1 << exponent);
            return new TransportParametersExtension(version, parameters, perspective);
        } catch (RuntimeException e) {
            // The RuntimeException is replaced by one generic message, so the cause does not reach
            // the peer-facing error.
            throw new TransportException(ErrorCode.TRANSPORT_PARAMETER_ERROR, "invalid transport parameters");
        }
    }

    @Override
    public byte[] encode() {
        // Everything must fit in 1024 bytes; a larger result throws BufferOverflowException.
        var encoded = ByteBuffer.allocate(1024);
        // Because NEGOTIATION is V1, this writes 0xffa5 only for versions other than 1 and 2,
        // which is exactly what isValidPacketType expects on the decoding side.
        var type = !version.equals(QuicVersion.NEGOTIATION) && !version.isSupported() ? 0xffa5 : 0x39;
        encoded.putShort((short) type);
        // Placeholder body length, patched once the final position is known.
        encoded.putShort((short) 0);

        var isServer = perspective == Perspective.Server;

        // The original destination id is written only when encoding as the server.
        if (isServer) {
            putBytesParam(encoded, 1, parameters.originalDestinationId);
        }

        putVarLongParam(encoded, 2, parameters.maxIdleTimeout);

        // The stateless reset token is left out for a client and whenever it is null.
        if (isServer && parameters.statelessResetToken != null) {
            putBytesParam(encoded, 3, parameters.statelessResetToken);
        }

        // The parameters that follow are always written, even when they hold 0.
        putVarLongParam(encoded, 4, parameters.maxUdpPayloadSize);
        putVarLongParam(encoded, 5, parameters.initialMaxData);
        putVarLongParam(encoded, 6, parameters.initialMaxStreamDataBidiLocal);
        putVarLongParam(encoded, 7, parameters.initialMaxStreamDataBidiRemote);
        putVarLongParam(encoded, 8, parameters.initialMaxStreamDataUni);
        putVarLongParam(encoded, 9, parameters.initialMaxStreamsBidi);
        putVarLongParam(encoded, 10, parameters.initialMaxStreamsUni);
        putVarLongParam(encoded, 11, parameters.ackDelayExponent);
        putVarLongParam(encoded, 12, parameters.maxAckDelay);
        putVarLongParam(encoded, 15, parameters.activeConnectionIdLimit);

        if (parameters.disableActiveMigration) {
            // The flag has no value, so its presence means true and leaving it out means false.
            putBytesParam(encoded, 13, new byte[0]);
        }
        // Always written; a zero-length id yields an entry with length 0.
        putBytesParam(encoded, 16, parameters.initialSourceConnectionId);

        // The retry source id is written only by a server, and only when it is set.
        if (isServer && parameters.retrySourceConnectionId != null) {
            putBytesParam(encoded, 17, parameters.retrySourceConnectionId);
        }

        var versionInformation = parameters.versionInformation;
        if (versionInformation != null) {
            // Sized for the chosen version and 4 bytes per other version; longer encodings throw
            // BufferOverflowException.
            var buffer = ByteBuffer.allocate(4 + 4 * versionInformation.otherVersions.length);
            // The chosen version goes first and each other version follows as 4 bytes, the order
            // in which decode reads them.
            buffer.put(versionInformation.chosenVersion.getBytes());
            for (var other : versionInformation.otherVersions) {
                buffer.put(other.getBytes());
            }

            putBytesParam(encoded, 18, buffer.array());
        }
        // Always written, so a value of 0 also appears on the wire.
        putVarLongParam(encoded, 19, parameters.maxDatagramFrameSize);

        // fill parameter length
        var n = encoded.position();
        // Setting the limit to n keeps the absolute putShort below inside bounds without moving
        // the position.
        encoded.limit(n);
        // The length excludes the 4-byte type and length header, e.g. n = 30 stores 26.
        encoded.putShort(2, (short) (n - 2 - 2));

        // return encoded params
        var result = new byte[n];
        // With the limit already at n, flip only rewinds the position to 0, so exactly n bytes are
        // copied.
        encoded.flip();
        // Reads exactly n bytes, the size of result.
        encoded.get(result);
        return result;
    }
}
