/*
 * Turns a protected QUIC packet into a parsed packet. parseInitialHeader or parseHandshakeHeader
 * read the connection ids after the first byte, and for Initial also the token. decodeWithLength
 * reads the varint length, and decodePacket then removes header protection, rebuilds the full
 * packet number, decrypts the payload with GCM and splits it into frames. decodePacket expects the
 * buffer positioned at the packet number field, with header.start pointing at the first header
 * byte in the same array-backed buffer. The PacketKeys cipher object is re-initialised on every
 * call, so decodes that use the same keys share it.
 */
package quic.connection;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.GCMParameterSpec;

import quic.error.DecryptionException;
import quic.error.PacketFormatException;

/**
 * Decodes QUIC long packet headers and removes header and payload protection from packets.
 */
public interface PacketCodec {


    static ParsedPacket decodePacket(PacketHeader header, ByteBuffer byteBuffer, int packetLength, PacketKeys currentKeys,
                                       long packetNumberSmall, TransportParameters peerParameters) throws PacketFormatException, DecryptionException {
        // packetLength counts the packet number plus the encrypted payload and tag, measured from
        // the current position, so the whole packet must already be in the buffer.
        if (byteBuffer.remaining() < packetLength) {
            throw new PacketFormatException("invalid packet length");
        }
        PacketKeys activeKeys = currentKeys;
        PacketKeys Optional = null;
        // startPosition is the first packet number byte; the protection sample is taken 4 bytes
        // past it whatever the real packet number length is, because that length is still masked
        // here.
        int startPosition = byteBuffer.position();
        if (byteBuffer.remaining() < 4) {
            throw new PacketFormatException("invalid packet length");
        } else {
            ((Buffer) byteBuffer).position(startPosition + 4);
            // The sample is always 16 bytes, so at least 20 bytes must follow the packet number
            // start.
            if (byteBuffer.remaining() < 0x10) {
                throw new PacketFormatException("invalid packet length");
            }
            byte[] usedKeysBytes = new byte[0x10];
            byteBuffer.get(usedKeysBytes);

            //packet protection procedure
            byte[] mask = PacketEncoder.headerMask(usedKeysBytes, 4, currentKeys);

            byte firstByte = header.firstByte;
            // Long headers (top bit set) unmask the low 4 bits of the first byte, short headers
            // the low 5. Example: first byte 0xC3 with mask[0] 0x5A gives 0xC3 ^ 0x0A = 0xC9.
            byte decryptedHeader = (byte) (firstByte ^ ((firstByte & 0x80) == 0x80 ? (mask[0] & 0x0F) : (mask[0] & 0x1F)));
            // Key phase bit received -- check if we need to switch to new keys

            if (header.space == PacketSpace.App && currentKeys.phase % 2 != ((decryptedHeader & 0x4) >> 2)) {
                // This is new generation, prepare!
                activeKeys = PacketKeys.nextGeneration(header.version, currentKeys);
                // Non-null only when the key phase bit flipped in the App space. It is handed back
                // through ParsedApplicationPacket so the new keys travel with the packet.
                Optional = activeKeys;
            }

            //packet number decode
            ((Buffer) byteBuffer).position(startPosition);
            // The two low bits of the unmasked first byte give a packet number length of 1 to 4
            // bytes; reading them before unmasking would pick the wrong length.
            int packetNumberLength = (decryptedHeader & 0x03) + 1;
            byte[] encryptedPacketNumber = new byte[packetNumberLength];
            byteBuffer.get(encryptedPacketNumber);

            byte[] decryptedPacketNumber = new byte[packetNumberLength];
            for (int i = 0; i < decryptedPacketNumber.length; i++) {
                // mask[0] was used for the first byte, so packet number byte i uses mask[i + 1].
                decryptedPacketNumber[i] = (byte) (encryptedPacketNumber[i] ^ mask[i + 1]);
            }

            //get the raw packet number value from truncated decrypted packet number
            int truncatedPn = 0;
            for (byte encryptedByte : decryptedPacketNumber) {
                // Packet number bytes are big-endian: 0x01 0x2C gives 300.
                truncatedPn = (truncatedPn << 8) | (encryptedByte & 0xFF);
            }
            // Calculate packet number mapping to n bits
            long value = packetNumberSmall + 1;

            // The window is 2^(8*length): a 1-byte number gives pnWin 256, pnHwin 128 and pnMask
            // 255.
            long pnWin = 1L << (packetNumberLength * 8);

            long pnHwin = pnWin / 2;

            long pnMask = pnWin - 1;

            // Keeps the high bits of the expected number and puts the truncated bits below them.
            // With a 1-byte number, largest seen 299 makes value 300; truncated 16 gives 256 | 16
            // = 272, which is within 128 of 300 and stays. With largest 250 and truncated 2, the
            // candidate 2 is at most 251 - 128, so it moves up one window to 258.
            var candidatePn = (value & ~pnMask) | truncatedPn;
            var packetNumberFull = candidatePn;

            // The 2^62 bound keeps a step up inside the QUIC varint range; the pnWin bound on the
            // step down keeps the result from going negative.
            if (candidatePn <= value - pnHwin && candidatePn < ((1L << 62) - pnWin)) {
                packetNumberFull = candidatePn + pnWin;
            } else if (candidatePn > value + pnHwin && candidatePn >= pnWin) {
                packetNumberFull = candidatePn - pnWin;
            }
            // temp is the first ciphertext byte; the buffer returns here after the associated data
            // is copied.
            int temp = byteBuffer.position();
            // Reassemble the whole header for AEAD
            ((Buffer) byteBuffer).position(header.start);
            int fullHeaderLength = temp - header.start;
            // nonce holds the AEAD associated data: every header byte from header.start through
            // the packet number, with the unmasked first byte and packet number written over the
            // protected ones, because the unprotected header is what was authenticated.
            byte[] nonce = new byte[fullHeaderLength];
            byteBuffer.get(nonce);
            nonce[0] = decryptedHeader;
            ((Buffer) byteBuffer).position(temp);
            System.arraycopy(decryptedPacketNumber, 0, nonce, nonce.length - packetNumberLength, decryptedPacketNumber.length);
            // The payload length includes the 16-byte GCM tag; a value below 1 means the length
            // field did not even cover the packet number.
            int payloadLength = packetLength - packetNumberLength;

            if (payloadLength < 1) throw new PacketFormatException("invalid packet length");
            ((Buffer) byteBuffer).position(temp + payloadLength);

            // Buffer positions are used directly as indices into this backing array, so the buffer
            // must be array-backed with an array offset of zero.
            byte[] encryptedPacketData = byteBuffer.array();
            ByteBuffer nonce_buffer = ByteBuffer.allocate(12);

            // The 12-byte nonce is four zero bytes followed by the full packet number as a
            // big-endian long, XORed byte by byte with the key IV. Packet number 5 changes only
            // the last byte, to 0x05 ^ iv[11].
            nonce_buffer.putInt(0).putLong(packetNumberFull);
            byte[] write_iv = new byte[12];
            int i = 0;
            for (byte b : nonce_buffer.array()) {
                write_iv[i] = (byte) (b ^ activeKeys.iv[i]);
                i++;
            }

            Cipher cipher = activeKeys.cipher;
            if (encryptedPacketData.length <= 16) {
                throw new DecryptionException("ciphertext must be longer than 16 bytes");
            }
            byte[] data;

            try {
                GCMParameterSpec gCMParameterSpec = new GCMParameterSpec(128, write_iv);

                // The cipher is re-initialised with this packet's IV before each decrypt, and the
                // AAD has to be given after init and before doFinal.
                cipher.init(Cipher.DECRYPT_MODE, activeKeys.key, gCMParameterSpec);

                cipher.updateAAD(nonce);


                // doFinal decrypts payloadLength bytes starting at temp and checks the 128-bit
                // tag. A tag mismatch becomes DecryptionException; key or parameter errors are
                // rethrown as IllegalStateException rather than treated as a bad packet.
                data = cipher.doFinal(encryptedPacketData, temp, payloadLength);

            } catch (AEADBadTagException exception) {
                throw new DecryptionException(exception.toString());
            } catch (InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException
                     | BadPaddingException exception2) {
                throw new IllegalStateException(exception2);
            }

            ByteBuffer payloadBuffer = ByteBuffer.wrap(data);

            List<FrameParser> frames = new ArrayList<>();

            try {
                // Each pass reads one frame type byte. get returns a signed byte, so type bytes
                // 0x80 and above arrive negative and end in the unknown-type error.
                while (payloadBuffer.remaining() > 0) {

                    //get payloadType of frame
                    int b = payloadBuffer.get();

                    // The type byte itself is not counted: payload 00 00 00 01 yields
                    // PaddingFrame(2) and leaves 01 to be read as a PING. Padding that runs to the
                    // end leaves peek at 0, so no byte is given back.
                    if (b == 0) { //padding frame
                        int count = 0;
                        byte peek = 0;

                        while (payloadBuffer.position() < payloadBuffer.limit()) {
                            peek = payloadBuffer.get();
                            if (peek != 0) break;
                            count++;
                        }
                        // Steps back one byte so the non-zero byte that ended the padding is
                        // parsed as the next frame type.
                        if (peek != 0) {
                            ((Buffer) payloadBuffer).position(payloadBuffer.position() - 1);
                        }

                        FrameParser paddingFrame = new PaddingFrame(count);
                        frames.add(paddingFrame);
                    } else if (b == 1) { //Ping Frame
                        frames.add(new PingFrame());
                    } else if (b == 2 || b == 3) { //ack
                        // Types 2 and 3 are both ACK frames; parseAck gets the parse context. Type 3
                        // (ACK_ECN) ends with the ECT0, ECT1 and ECN-CE counts.
                        frames.add(FrameParser.parseAck(payloadBuffer, peerParameters));
                        // For type 2 the loop starts at 3 and runs zero times; for type 3 it reads
                        // and discards the three ECN counts so the next frame starts at the right
                        // byte.
                        for (int ecn = b == 3 ? 0 : 3; ecn < 3; ecn++) {
                            VarInt.readLong(payloadBuffer);
                        }
                    } else if (b == 48 || b == 49) { //datagram
                        // 0x31 carries an explicit length; 0x30 takes every remaining payload
                        // byte.
                        boolean hasLength = b == 49;
                        int readLength;
                        int limit = payloadBuffer.remaining();

                        if (hasLength) {
                            readLength = VarInt.readInt(payloadBuffer);
                        } else {
                            readLength = limit;
                        }
                        if (readLength < 0 || readLength > payloadBuffer.remaining()) {
                            throw new PacketFormatException("invalid packet length");
                        }
                        byte[] datagramData = new byte[readLength];
                        payloadBuffer.get(datagramData);
                        frames.add(new DatagramFrame(hasLength, datagramData));
                    } else {
                        switch (b) {
                            case 4: {
                                // Java evaluates arguments left to right, so the varints are
                                // consumed in wire order: stream id, error code, final size.
                                frames.add(new ResetStreamFrame(VarInt.readInt(payloadBuffer), VarInt.readLong(payloadBuffer), VarInt.readLong(payloadBuffer)));
                                break;
                            }
                            case 5: {
                                frames.add(new StopSendingFrame(VarInt.readInt(payloadBuffer), VarInt.readLong(payloadBuffer)));
                                break;
                            }
                            case 6: //crypto
                            {
                                // The offset is read before the length, but CryptoFrame takes the
                                // length first and the offset second.
                                long r = VarInt.readLong(payloadBuffer);

                                int readInt = VarInt.readInt(payloadBuffer);
                                if (readInt < 0 || readInt > payloadBuffer.remaining()) {
                                    throw new PacketFormatException("invalid packet length");
                                }
                                byte[] cryptoData = new byte[readInt];
                                payloadBuffer.get(cryptoData);

                                frames.add(new CryptoFrame(readInt, r, cryptoData));
                                break;
                            }
                            case 7: {
                                int tokenLength = VarInt.readInt(payloadBuffer);
                                if (tokenLength < 0 || tokenLength > payloadBuffer.remaining()) {
                                    throw new PacketFormatException("invalid packet length");
                                }
                                byte[] token = new byte[tokenLength];
                                payloadBuffer.get(token);
                                frames.add(new NewTokenFrame(token));
                                break;
                            }
                            case 0x10: //Max data
                            {
                                frames.add(new MaxDataFrame(VarInt.readLong(payloadBuffer)));
                                break;
                            }
                            case 0x11: //Max stream data
                            {
                                // The cast keeps only the low 32 bits of the stream id.
                                int streamId = (int) VarInt.readLong(payloadBuffer);
                                long maxData = VarInt.readLong(payloadBuffer);
                                frames.add(new MaxStreamDataFrame(streamId, maxData));
                                break;
                            }
                            case 0x12:
                            case 0x13: //Max streams
                            {
                                long maxStreams = VarInt.readLong(payloadBuffer);
                                // The boolean is true for 0x12 and false for 0x13.
                                frames.add(new MaxStreamsFrame(maxStreams, b == 0x12));
                                break;
                            }
                            case 0x14: //Blocked
                            {
                                frames.add(new DataBlockedFrame(VarInt.readLong(payloadBuffer)));
                                break;
                            }
                            case 0x15: //Blocked stream
                            {
                                int streamId = VarInt.readInt(payloadBuffer);
                                long blockedAt = VarInt.readLong(payloadBuffer);
                                frames.add(new StreamDataBlockedFrame(streamId, blockedAt));
                                break;
                            }
                            case 0x16:
                            case 0x17: //Streams blocked
                            {
                                // Here the flag is true for 0x16 and is the first argument, unlike
                                // case 0x12; the count is narrowed to int.
                                frames.add(new StreamsBlockedFrame(b == 0x16, (int) VarInt.readLong(payloadBuffer)));
                                break;
                            }
                            case 0x18: //New connection
                            {
                                //New CID frame
                                frames.add(FrameParser.parseNewConnectionId(payloadBuffer));
                                break;
                            }
                            case 0x19: //Retire connection
                            {
                                int sequenceNumber = VarInt.readInt(payloadBuffer);
                                frames.add(new RetireConnectionIdFrame(sequenceNumber));
                                break;
                            }
                            case 0x1a: //Path challenge
                            {
                                // PATH_CHALLENGE data is a fixed 8 bytes; a shorter tail throws
                                // BufferUnderflowException, which is reported below as
                                // PacketFormatException.
                                byte[] pathData = new byte[8];
                                payloadBuffer.get(pathData);
                                frames.add(new PathChallengeFrame(pathData));
                                break;
                            }
                            case 0x1b: //Path response
                            {
                                byte[] pathData = new byte[8];
                                payloadBuffer.get(pathData);
                                frames.add(new PathResponseFrameData(pathData));
                                break;
                            }
                            case 0x1c:
                            case 0x1d: {
                                // The type byte is passed on so the parser can tell 0x1c from
                                // 0x1d.
                                frames.add(FrameParser.parseCrypto((byte) b, payloadBuffer));
                                break;
                            }
                            case 0x1e: //handshake done
                            {
                                frames.add(new HandshakeDoneFrame());
                                break;
                            }
                            default: {
                                // Only 0x08 to 0x0F remain valid here; the type byte is passed on
                                // because its low three bits are the STREAM frame flags.
                                if (b < 8 || b > 15) {
                                    throw new PacketFormatException(
                                            "Receipt a frame of unknown payloadType");
                                }
                                frames.add(FrameParser.parseStreamFrame((byte) b, payloadBuffer));
                                break;
                            }
                        }
                    }
                }
            } catch (IllegalArgumentException exception) {
                // Malformed frames surface as these two exceptions and are reported as
                // PacketFormatException, so the whole packet is rejected and no partial frame list
                // is returned.
                throw new PacketFormatException(exception.getMessage());
            } catch (BufferUnderflowException exception) {
                throw new PacketFormatException(exception.getMessage());
            }
            FrameParser[] frameArray = frames.toArray(new FrameParser[frames.size()]);
            // Only ParsedApplicationPacket carries the next-generation keys, which may be null.
            switch (header.space.ordinal()) {
                case 0:
                    return new ParsedInitialPacket(header, frameArray, packetNumberFull, header.token);
                case 1:
                    return new ParsedHandshakePacket(header, frameArray, packetNumberFull);
                case 2:
                    return new ParsedApplicationPacket(header, frameArray, packetNumberFull, Optional);
                default:
                    throw new IncompatibleClassChangeError();
            }
        }
    }

    /**
     * Returns true when i is the Initial packet type of the version: 1 in version 2, 0 otherwise.
     */
    static boolean isInitialType(int i, QuicVersion version) {
        if (version.isV2()) {
            return i == 1;
        } else {
            return i == 0;
        }
    }

    /**
     * Decodes parts of the header in Initial packet.
     */
    public static PacketHeader parseInitialHeader(ByteBuffer byteBuffer, byte b, int i, QuicVersion version)
            throws PacketFormatException {
        // Bits 0x30 of the first byte hold the long header type; anything but this version's
        // Initial type throws.
        if ((b & 0x30) >> 4 != (version.isV2() ? 1 : 0)) {
            throw new RuntimeException();
        }
        // Lengths are read as signed bytes, so values 128 to 255 come out negative and are
        // rejected, along with anything over 20.
        byte dstLen = byteBuffer.get();
        if (dstLen < 0 || dstLen > 0x14) {
            throw new PacketFormatException("invalid packet length");
        }
        if (byteBuffer.remaining() < dstLen) {
            throw new PacketFormatException("invalid packet length");
        }
        byte[] dst = new byte[dstLen];
        byteBuffer.get(dst);
        byte srcLen = byteBuffer.get();
        if (srcLen < 0 || srcLen > 0x14) {
            throw new PacketFormatException("invalid packet length");
        }
        if (byteBuffer.remaining() < srcLen) {
            throw new PacketFormatException("invalid packet length");
        }
        byte[] src = new byte[srcLen];
        byteBuffer.get(src);
        // A zero token length leaves token null rather than an empty array.
        long tokenLen = VarInt.readLong(byteBuffer);
        byte[] token = null;
        if (tokenLen > 0) {
            if (tokenLen > byteBuffer.remaining()) {
                throw new PacketFormatException("invalid packet length");
            }
            // The cast cannot truncate, because tokenLen was just bounded by remaining(), which is
            // an int.
            byte[] tokenBytes = new byte[(int) tokenLen];
            byteBuffer.get(tokenBytes);
            token = tokenBytes;
        }

        // The buffer is left at the packet length field, ready for decodeWithLength.
        return new PacketHeader(PacketSpace.Initial, version, b, i, dst, src, token);
    }

    public static PacketHeader parseHandshakeHeader(ByteBuffer byteBuffer, byte b, int i, QuicVersion version)
            throws PacketFormatException {
        // Handshake is type 2 in version 1 and type 3 in version 2.
        if ((b & 0x30) >> 4 != (version.isV2() ? 3 : 2)) {
            throw new IllegalStateException("Programming error: this method shouldn't have been called if packet is not Initial");
        }
        byte dstLen = byteBuffer.get();
        if (dstLen < 0 || dstLen > 0x14) { //20
            throw new PacketFormatException("invalid packet length");
        }
        if (byteBuffer.remaining() < dstLen) {
            throw new PacketFormatException("invalid packet length");
        }
        byte[] dst = new byte[dstLen];
        byteBuffer.get(dst);
        byte srcLen = byteBuffer.get();
        if (srcLen < 0 || srcLen > 0x14) {
            throw new PacketFormatException("invalid packet length");
        }
        if (byteBuffer.remaining() < srcLen) {
            throw new PacketFormatException("invalid packet length");
        }
        byte[] src = new byte[srcLen];
        byteBuffer.get(src);

        // Handshake headers carry no token; as with Initial, the buffer is left at the length
        // field.
        return new PacketHeader(PacketSpace.Handshake, version, b, i, dst, src, null);
    }

    static ParsedPacket decodeWithLength(PacketHeader header, ByteBuffer byteBuffer, PacketKeys keys,
                                                 long packetNumberSmall, TransportParameters peerParameters) throws PacketFormatException, DecryptionException {

        // Reading the varint length leaves the buffer at the packet number, which is where
        // decodePacket expects it.
        int readInt = VarInt.readInt(byteBuffer);
        return decodePacket(header, byteBuffer, readInt, keys, packetNumberSmall, peerParameters);
    }
}
