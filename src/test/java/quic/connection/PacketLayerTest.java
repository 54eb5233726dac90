/*
 * Checks the QUIC packet layer without sockets. It covers initial key derivation for versions 1
 * and 2, protecting and parsing a client Initial, 1-RTT packets across a key update, ACK and
 * ACK_ECN parsing, connection id retirement and the transport parameters round trip. Packets are
 * made by InitialPacket or ApplicationPacket with keys from a KeySchedule or PacketKeys. The
 * helpers at the bottom read them back through PacketCodec, building the header the way a
 * receiving connection would. DCID seeds the Initial keys on both sides, so writer and reader
 * agree without a handshake.
 */
package quic.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import quic.error.DecryptionException;
import quic.error.PacketFormatException;

public class PacketLayerTest {
    /**
     * Both clientInitial and parseInitial derive Initial keys from DCID, and the fixed key vectors
     * depend on it, so changing it breaks those assertions.
     */
    private static final byte[] DCID = hex("8394c8f03e515708");
    private static final byte[] SCID = hex("c4d9");
    /**
     * getBytes with no charset uses the platform default; the text is plain ASCII, so it is the
     * same 12 bytes everywhere.
     */
    private static final byte[] HELLO = "client hello".getBytes();

    /** RFC 9001 A.1/A.2 and RFC 9369 A.1/A.2: keys, IVs and header protection masks. */
    @Test
    public void initialKeysMatchTheRfcVectors() throws Exception {
        KeySchedule v1 = new KeySchedule(QuicVersion.V1, Perspective.Client);
        // computeInitialKeys must run before ownKeys or getKeys is read; both come from DCID
        // alone.
        v1.computeInitialKeys(DCID);
        // ownKeys[0] is the set this side protects with, and getKeys(Initial) is the set it reads
        // the peer's packets with. That is why the server's getKeys(Initial) opens the client's
        // Initial in parseInitial.
        assertKeys(v1.ownKeys[0], "1f369613dd76d5467730efcbe3b1a22d", "fa044b2f42a3fd3b46fb255c",
                "d1b1c98dd7689fb8ec11d242b123dc9b", "437b9aec36");
        assertKeys(v1.getKeys(PacketSpace.Initial), "cf3a5331653c364c88f0f379b6067e37", "0ac1493ca1905853b0bba03e",
                "2cd0991cd25b0aac406a5816b6394100", "2ec0d8356a");
        KeySchedule v2 = new KeySchedule(QuicVersion.V2, Perspective.Server);
        v2.computeInitialKeys(DCID);
        assertKeys(v2.getKeys(PacketSpace.Initial), "8b1a0bc121284290a29e0971b5cd045d", "91f73e2351d8fa91660e909f",
                "ffe67b6abcdb4298b485dd04de806071", "94a0c95e80");
        // The server's sending set is checked by key and IV only.
        assertArrayEquals(hex("82db637861d55e1d011f19ea71d5d2a7"), v2.ownKeys[0].key.getEncoded());
        assertArrayEquals(hex("dd13c276499c0249d3310652"), v2.ownKeys[0].iv);
    }

    @Test
    public void initialPacketParsesBackForBothVersions() throws Exception {
        for (QuicVersion version : new QuicVersion[]{QuicVersion.V1, QuicVersion.V2}) {
            byte[] datagram = clientInitial(version, 7);
            // clientInitial pads the packet so the datagram is at least 1200 bytes, the minimum
            // for a client Initial.
            assertTrue(datagram.length >= 1200);
            ParsedInitialPacket packet = (ParsedInitialPacket) parseInitial(version, datagram);
            assertEquals(7, packet.getPacketNumber());
            assertEquals(PacketSpace.Initial, packet.getState());
            assertArrayEquals(DCID, packet.header.destinationConnectionId);
            assertArrayEquals(SCID, packet.header.sourceConnectionId);
            // Two frames: the CRYPTO frame and a single PADDING frame that covers every padding
            // byte.
            assertEquals(2, packet.frames.length);
            CryptoFrame crypto = (CryptoFrame) packet.frames[0];
            assertEquals(0, crypto.offset);
            assertArrayEquals(HELLO, crypto.data);
            assertEquals(FrameType.PaddingFrame, packet.frames[1].decoder());
        }
    }

    @Test
    public void corruptedPacketFailsDecryptionAndTruncatedPacketFailsFormat() throws Exception {
        byte[] datagram = clientInitial(QuicVersion.V1, 1);
        byte[] corrupted = datagram.clone();
        // Flipping one bit 30 bytes from the end lands inside the encrypted payload, so the header
        // still parses and the packet fails authentication.
        corrupted[corrupted.length - 30] ^= 0x01;
        try {
            parseInitial(QuicVersion.V1, corrupted);
            fail();
        } catch (DecryptionException expected) {
        }
        try {
            // Dropping the last 10 bytes leaves fewer bytes than the header promises, which is
            // reported as a format error and not as a decryption failure.
            parseInitial(QuicVersion.V1, Arrays.copyOf(datagram, datagram.length - 10));
            fail();
        } catch (PacketFormatException expected) {
        }
    }

    /** A 1-RTT packet, then one after a key update (RFC 9001 A.5 gives the updated secret). */
    @Test
    public void oneRttPacketParsesBeforeAndAfterKeyUpdate() throws Exception {
        byte[] secret = hex("9ac4f4f22615332042d6502614826c1a4790c5e18f2d44d01703159bc6ce7ff1");
        // Sender and receiver are separate PacketKeys from one secret, so the receiver's state
        // moves on its own during the key update.
        PacketKeys sender = PacketKeys.fromSecret(QuicVersion.V1, secret);
        PacketKeys receiver = PacketKeys.fromSecret(QuicVersion.V1, secret);
        // In 0x44 0x00, the top bits 01 mark a two-byte varint, which leaves 0x0400, or 1024, the
        // value read back.
        EncodedFrame maxData = new EncodedFrame(FrameType.MaxDataFrame, new byte[]{0x10, 0x44, 0x00});

        ParsedPacket first = parseOneRtt(new ApplicationPacket(300, QuicVersion.V1, DCID,
                new EncodedFrame[]{maxData}).protect(sender), receiver, 299);
        assertEquals(300, first.getPacketNumber());
        assertFalse(first.hasUpdatedKeys());
        assertEquals(0x400, ((MaxDataFrame) first.getFrames()[0]).maxData);

        // The sender moves to the next key generation; the receiver is not told.
        PacketKeys updated = PacketKeys.nextGeneration(QuicVersion.V1, sender);
        assertArrayEquals(hex("122a60760a773ea00aef5ce79659787ac3e22bdd78d4ae38b4bd8b7bb9dd6b6d"), updated.secret);
        ParsedPacket second = parseOneRtt(new ApplicationPacket(301, QuicVersion.V1, DCID,
                new EncodedFrame[]{EncodedFrame.PING}).protect(updated), receiver, 300);
        assertEquals(301, second.getPacketNumber());
        assertTrue(second.hasUpdatedKeys());
        assertEquals(1, second.getUpdatedKeys().phase);
        assertEquals(FrameType.PingFrame, second.getFrames()[0].decoder());
    }

    @Test
    public void ackFrameRangesAreTheAcknowledgedPackets() throws Exception {
        // largest 10, delay 500, 2 ranges, first range 2 (10..8); gap 0, length 1 (6..5); gap 1, length 0 (2)
        ByteBuffer frame = ByteBuffer.wrap(hex("0a41f402020001010000"));
        AckFrame ack = FrameParser.parseAck(frame, null);
        List<Long> acknowledged = new ArrayList<>();
        // ranges holds pairs of highest and lowest packet number, highest first, and each pair is
        // walked downwards. A gap g below a low end L starts the next range at L - g - 2: 8 - 0 -
        // 2 = 6 and 5 - 1 - 2 = 2.
        for (int i = 0; i < ack.ranges.length; i += 2) {
            for (long pn = ack.ranges[i]; pn >= ack.ranges[i + 1]; pn--) {
                acknowledged.add(pn);
            }
        }
        assertEquals(List.of(10L, 9L, 8L, 6L, 5L, 2L), acknowledged);
        assertEquals(10, ack.largestAcknowledged);
        // The raw delay 500, scaled by 2^3, is 4000 microseconds, stored as 4.
        assertEquals(4, ack.ackDelay);
    }

    @Test
    public void ackEcnFrameIsReadWithItsCountsBeforeTheNextFrame() throws Exception {
        PacketKeys keys = PacketKeys.fromSecret(QuicVersion.V1, new byte[32]);
        // ACK_ECN: largest 10, delay 0, no more ranges, first range 0, ECT0 1, ECT1 2, ECN-CE 3; then PING
        EncodedFrame ackEcn = new EncodedFrame(FrameType.AckFrame, hex("030a000000010203"));
        ParsedPacket packet = parseOneRtt(new ApplicationPacket(5, QuicVersion.V1, DCID,
                new EncodedFrame[]{ackEcn, EncodedFrame.PING}).protect(keys), PacketKeys.fromSecret(QuicVersion.V1, new byte[32]), 4);
        assertEquals(10, ((AckFrame) packet.getFrames()[0]).largestAcknowledged);
        assertEquals(FrameType.PingFrame, packet.getFrames()[1].decoder());
    }

    /** NEW_CONNECTION_ID frames repeated or reordered: the retire mark only rises and one id stays in use. */
    @Test
    public void peerConnectionIdsRetireOnceAndKeepOneInUse() {
        List<TransportException> errors = new ArrayList<>();
        // A stub connection that only records closeWithError calls, so any protocol error raised
        // while the frames are handled shows up in errors.
        quic.api.Connection connection = new quic.api.Connection() {
            public void close() {
            }

            public void send(PacketSpace level, EncodedFrame frame, java.util.function.Consumer lossCallback) {
            }

            public void closeWithError(PacketSpace level, TransportException error) {
                errors.add(error);
            }
        };
        ConnectionIdManager ids = new ConnectionIdManager(hex("0000000000000000"), DCID, null,
                new work.store.PreferenceDao(8), new ConsumerAdapter(connection, 1));
        byte[] token = new byte[16];
        // Sequence 3 with retire-prior-to 3 asks that every id numbered below 3 be retired.
        ids.onNewConnectionId(new NewConnectionIdFrame(3, 3, hex("0303030303030303"), token));
        // The same frame again is a duplicate and must raise no error.
        ids.onNewConnectionId(new NewConnectionIdFrame(3, 3, hex("0303030303030303"), token));
        // Older frames that arrive late carry ids already below the retire mark of 3, so they are
        // retired as they arrive, and their lower retire-prior-to values do not lower the mark.
        ids.onNewConnectionId(new NewConnectionIdFrame(2, 1, hex("0202020202020202"), token));
        ids.onNewConnectionId(new NewConnectionIdFrame(1, 0, hex("0101010101010101"), token));
        assertTrue(errors.isEmpty());
        // The id of sequence 3 stays current and is the only one counted as active.
        assertArrayEquals(hex("0303030303030303"), ids.activeConnectionIdSet.currentId());
        assertEquals(1, ids.activeConnectionIdSet.activeCount());
    }

    @Test
    public void transportParametersEncodeAndDecodeToEqualValues() throws Exception {
        VersionInformation versions = new VersionInformation(QuicVersion.PREFERRED,
                new QuicVersion[]{QuicVersion.PREFERRED, QuicVersion.FALLBACK});
        // The three stream data limits differ by one each, so a decoder that swapped two of them
        // would fail the list comparison.
        TransportParameters sent = new TransportParameters(hex("0102"), versions, hex("00112233445566778899aabbccddeeff"),
                30000, 1 << 20, 524288, 524289, 524290, 256, 5, 5, 26, 4, 1452, SCID, null, null, true, 1200, 32);
        // Encoded from the server's side, so the server-only values, original destination id and
        // reset token, are written too.
        byte[] encoded = new TransportParametersExtension(QuicVersion.V1, sent, Perspective.Server).encode();
        TransportParameters got = TransportParametersExtension.decode(ByteBuffer.wrap(encoded), QuicVersion.V1, Perspective.Server).parameters();

        assertArrayEquals(sent.originalDestinationConnectionId, got.originalDestinationConnectionId);
        assertArrayEquals(sent.statelessResetToken, got.statelessResetToken);
        assertArrayEquals(sent.initialSourceConnectionId, got.initialSourceConnectionId);
        assertEquals(Arrays.asList(30000L, 1L << 20, 524288L, 524289L, 524290L, 256L, 5L),
                Arrays.asList(got.maxIdleTimeout, got.initialMaxData, got.initialMaxStreamDataBidiLocal,
                        got.initialMaxStreamDataBidiRemote, got.initialMaxStreamDataUni, got.initialMaxStreamsBidi,
                        got.initialMaxStreamsUni));
        assertEquals(Arrays.asList(5, 26, 4, 1452, 1200, 32), Arrays.asList(got.ackDelayExponent, got.maxAckDelay,
                got.activeConnectionIdLimit, got.maxUdpPayloadSize, got.maxDatagramFrameSize, got.ackDelayScale));
        assertTrue(got.disableActiveMigration);
        assertEquals(QuicVersion.PREFERRED, got.versionInformation.chosenVersion);
        assertArrayEquals(versions.otherVersions, got.versionInformation.otherVersions);
        // Re-encoding the decoded values gives the same bytes, which also pins the order and form
        // of the encoding.
        assertArrayEquals(encoded, new TransportParametersExtension(QuicVersion.V1, got, Perspective.Server).encode());
    }

    /** A client Initial with CRYPTO and PADDING frames, padded to 1200 bytes as its size says. */
    private static byte[] clientInitial(QuicVersion version, long packetNumber) {
        // The CRYPTO frame is built by hand: type 0x06, offset 0 and length 12 are each below 64,
        // so each fits in one varint byte, and the buffer holds 3 + 12 bytes.
        ByteBuffer crypto = ByteBuffer.allocate(3 + HELLO.length).put((byte) 0x06).put((byte) 0).put((byte) HELLO.length).put(HELLO);
        EncodedFrame[] frames = {new EncodedFrame(FrameType.CryptoFrame, crypto.array())};
        // The packet is sized with CRYPTO alone; for a size s, a PADDING frame of 1200 - s bytes
        // is added.
        int size = new InitialPacket(version, DCID, SCID, frames, packetNumber).getSize();
        frames = new EncodedFrame[]{frames[0], EncodedFrame.padding(1200 - size)};
        KeySchedule client = new KeySchedule(version, Perspective.Client);
        client.computeInitialKeys(DCID);
        // The same DCID is used here and in parseInitial, so the server side derives matching
        // keys.
        return new InitialPacket(version, DCID, SCID, frames, packetNumber).protect(client.ownKeys[0]);
    }

    /** Reads the datagram as the server's connection does, with keys from the connection id. */
    private static ParsedPacket parseInitial(QuicVersion version, byte[] datagram) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(datagram);
        byte first = buffer.get();
        // After the first byte comes the four-byte version, which must match the one asked for
        // before the header is parsed.
        assertEquals(version.value, buffer.getInt());
        KeySchedule server = new KeySchedule(version, Perspective.Server);
        server.computeInitialKeys(DCID);
        // first is passed in because the header parse starts after the version and still needs the
        // bits of that byte.
        PacketHeader header = PacketCodec.parseInitialHeader(buffer, first, 0, version);
        return PacketCodec.decodeWithLength(header, buffer, server.getKeys(PacketSpace.Initial), 0, null);
    }

    private static ParsedPacket parseOneRtt(byte[] datagram, PacketKeys keys, long largest) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(datagram);
        byte first = buffer.get();
        // A short header carries no id length, so the reader takes DCID.length bytes, as a
        // connection that knows its own id length would.
        byte[] cid = new byte[DCID.length];
        buffer.get(cid);
        PacketHeader header = new PacketHeader(PacketSpace.App, QuicVersion.V1, first, 0, cid, null, null);
        // The rest of the buffer is the packet; largest is used to expand the truncated packet
        // number.
        return PacketCodec.decodePacket(header, buffer, buffer.remaining(), keys, largest, null);
    }

    private static void assertKeys(PacketKeys keys, String key, String iv, String sample, String mask) throws Exception {
        assertArrayEquals(hex(key), keys.key.getEncoded());
        assertArrayEquals(hex(iv), keys.iv);
        // The mask is the first five bytes of the header cipher's output for the sample.
        assertArrayEquals(hex(mask), Arrays.copyOf(keys.headerCipher.doFinal(hex(sample)), 5));
    }

    private static byte[] hex(String text) {
        // Two hex digits per byte; an odd trailing digit is dropped because length / 2 rounds
        // down.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
