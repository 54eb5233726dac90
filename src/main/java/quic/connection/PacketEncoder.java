/*
 * Turns frames into protected packet bytes. serializePayload concatenates the frame payloads and
 * pads them. encodePacketNumber and encodePacketNumberLength give the truncated number and the
 * matching length bits for the first byte. encryptPacket runs GCM over the payload with the header
 * as associated data, then masks the packet number and first-byte bits using headerMask. The
 * header must already carry those bits and bytes, because encryptPacket overwrites them in place.
 */
package quic.connection;

import codec.MessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.GCMParameterSpec;

public interface PacketEncoder {
    /**
     * Concatenates the frame payloads. 1500 is only the starting capacity; the stream grows as
     * needed. Any failure surfaces as IllegalStateException carrying only the message.
     */
    static byte[] serializePayload(EncodedFrame[] frames, int minimumSize) {
        int i = 1500;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(i);
            try {
                for (EncodedFrame frame : frames) {
                    byteArrayOutputStream.write(frame.payload);
                }
                int size = byteArrayOutputStream.size();
                // pad so that at least 4 bytes follow the packet number start
                if (minimumSize + size < 4) {
                    byteArrayOutputStream.write(EncodedFrame.padding(4 - minimumSize - size).payload);
                }
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                return byteArray;
            } catch (Throwable th) {
                try {
                    byteArrayOutputStream.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        } catch (Throwable th3) {
            throw new IllegalStateException(th3.getMessage());
        }
    }

    /**
     * Shortest big-endian form, 1 to 4 bytes. For example, 300 becomes {0x01, 0x2C}. Values above
     * 2^32-1 throw.
     */
    static byte[] encodePacketNumber(long packetNumber) {
        // Negative numbers also take this branch and come back as one byte holding the low 8 bits.
        if (packetNumber <= 255) {
            return new byte[]{(byte) packetNumber};
        }
        if (packetNumber <= 65535) {
            return new byte[]{(byte) (packetNumber >> 8), (byte) (packetNumber & 255)};
        }
        // For example, 70000 falls here and yields {0x01, 0x11, 0x70}.
        if (packetNumber <= 16777215) {
            return new byte[]{(byte) (packetNumber >> 16), (byte) (packetNumber >> 8), (byte) (packetNumber & 255)};
        }
        if (packetNumber <= 4294967295L) {
            return new byte[]{(byte) (packetNumber >> 24), (byte) (packetNumber >> 16), (byte) (packetNumber >> 8), (byte) (packetNumber & 255)};
        }
        throw new IllegalStateException(" not yet implemented cannot encode pn > 4 bytes");
    }

    /**
     * Encrypts first, authenticating the header with its packet number still in clear, then
     * applies header protection. The header's trailing packetNumberLength bytes must match the
     * length encodePacketNumber produces.
     */
    static byte[] encryptPacket(byte[] header, int packetNumberLength, byte[] payload, PacketKeys keys, long packetNumber) {
        byte[] ciphertext;
        // length is the offset where the packet number starts in the header; those bytes are
        // overwritten after encryption.
        int length = header.length - packetNumberLength;
        int length2 = payload.length;
        byte[] iv = keys.iv;
        ByteBuffer buffer = ByteBuffer.allocate(iv.length);
        // The packet number is left-padded with zeros to the IV length. A 12-byte IV gives 4 zeros
        // and then the 8-byte number.
        for (int i = 0; i < buffer.capacity() - 8; i++) {
            buffer.put((byte) 0);
        }
        buffer.putLong(packetNumber);
        byte[] counter = buffer.array();
        // The nonce is fixed at 12 bytes, so the IV must be exactly 12 bytes long.
        byte[] nonce = new byte[12];
        int counterLength = counter.length;
        int i2 = 0;
        // XORing the padded packet number into the IV gives a distinct nonce for each packet
        // number under the same keys.
        for (int i3 = 0; i3 < counterLength; i3++) {
            nonce[i2] = (byte) (counter[i3] ^ iv[i2]);
            i2++;
        }
        Cipher cipher = keys.cipher;
        try {
            GCMParameterSpec spec = new GCMParameterSpec(128, nonce);
            // Mode 1 is Cipher.ENCRYPT_MODE. The 128-bit GCM tag is appended to the ciphertext.
            cipher.init(1, keys.key, spec);
            // The associated data is the header with its packet number still unmasked, so a
            // receiver must remove header protection before it can check the tag.
            cipher.updateAAD(header);
            ciphertext = cipher.doFinal(payload, 0, length2);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            // Key or parameter errors become an IllegalStateException with neither a message nor a
            // cause.
            throw new IllegalStateException();
        }
        byte[] bArrEncodePacketNumber = encodePacketNumber(packetNumber);
        // The mask is taken from the ciphertext just produced, so encryption must come before this
        // step.
        byte[] bArrHeaderMask = headerMask(ciphertext, bArrEncodePacketNumber.length, keys);
        for (int i4 = 0; i4 < bArrEncodePacketNumber.length; i4++) {
            // Mask byte 0 is reserved for the first header byte; the packet number bytes use mask
            // bytes 1 onward.
            header[i4 + length] = (byte) (bArrEncodePacketNumber[i4] ^ bArrHeaderMask[i4 + 1]);
        }
        byte b = (byte) (header[0] & 128);
        // With the high bit set (long header), 4 bits of the first byte are masked; otherwise 5
        // bits are masked.
        header[0] = (byte) (((byte) (b == -128 ? bArrHeaderMask[0] & 15 : bArrHeaderMask[0] & 31)) ^ header[0]);
        // The result is the protected header followed by the ciphertext and its tag. The header
        // array passed in has been changed in place.
        return MessageCodec.concat(header, ciphertext);
    }

    static byte[] headerMask(byte[] ciphertext, int packetNumberLength, PacketKeys keys) {
        byte[] sample = new byte[16];
        // The sample starts 4 bytes after the packet number start. For a 2-byte packet number that
        // is ciphertext offset 2, so the ciphertext must hold at least 18 bytes.
        System.arraycopy(ciphertext, 4 - packetNumberLength, sample, 0, 16);
        try {
            // The header cipher encrypts the 16-byte sample. At least 5 mask bytes are read back:
            // one for the first byte and up to four for the packet number.
            return keys.headerCipher.doFinal(sample);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The low two bits are set to the packet number length minus 1. The thresholds must stay in
     * step with encodePacketNumber; for example, 70000 gives type | 2.
     */
    static byte encodePacketNumberLength(byte type, long packetNumber) {
        int i;
        // The OR only sets bits, so the type passed in must have its low two bits clear. With 300
        // the bits become 01; with 255 they stay 00.
        if (packetNumber <= 255) {
            i = type;
        } else {
            if (packetNumber <= 65535) {
                type = (byte) (type | 1);
            } else if (packetNumber <= 16777215) {
                type = (byte) (type | 2);
            } else {
                if (packetNumber > 4294967295L) {
                    throw new IllegalStateException("not yet implemented cannot encode pn > 4 bytes");
                }
                type = (byte) (type | 3);
            }
            i = type;
        }
        return (byte) i;
    }
}
