/*
 * Derives one direction's QUIC packet protection material from a TLS traffic secret. The
 * constructor runs expandLabel on the secret to get the AES key and the 12-byte IV, and on first
 * use the header protection key, with the "quic " or "quicv2 " label prefix chosen by version.
 * expandLabel builds the HKDF-Expand-Label info and chains hmac calls, and hmac picks SHA-384 or
 * SHA-256 from the key length. nextGeneration derives the next secret with the "ku" label, keeps
 * the header cipher and adds one to phase.
 */
package quic.connection;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The packet protection keys of one direction (RFC 9001 section 5): the AES-GCM key and IV, the
 * AES-ECB header protection cipher, and the key phase with the secret a key update starts from.
 */
public final class PacketKeys {
    /**
     * Kept so nextGeneration can derive the following secret; its length also fixes the key size
     * and the hash for every later generation.
     */
    public final byte[] secret;
    public final Key key;
    public final byte[] iv;
    /**
     * Created here but never initialized here, so callers must call init before each encrypt or
     * decrypt.
     */
    public final Cipher cipher;
    /**
     * Already initialized for encryption, and the same object is shared by every generation that
     * nextGeneration builds.
     */
    public final Cipher headerCipher;
    public final int phase;

    private PacketKeys(QuicVersion version, byte[] secret, Cipher headerCipher, int phase) {
        String prefix = version.isV2() ? "quicv2 " : "quic ";
        // A 48-byte secret gives 32-byte keys (AES-256); any other length gives 16-byte keys.
        int keyLength = secret.length == 48 ? 32 : 16;
        try {
            this.secret = secret;
            this.key = new SecretKeySpec(expandLabel(secret, prefix + "key", keyLength), "AES");
            this.iv = expandLabel(secret, prefix + "iv", 12);
            this.cipher = Cipher.getInstance("AES/GCM/NoPadding");
            if (headerCipher == null) {
                headerCipher = Cipher.getInstance("AES/ECB/NoPadding");
                headerCipher.init(Cipher.ENCRYPT_MODE,
                        new SecretKeySpec(expandLabel(secret, prefix + "hp", keyLength), "AES"));
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        this.headerCipher = headerCipher;
        this.phase = phase;
    }

    /** The keys of a traffic secret (32 bytes: AES-128 with SHA-256; 48: AES-256 with SHA-384). */
    public static PacketKeys fromSecret(QuicVersion version, byte[] secret) {
        return new PacketKeys(version, secret, null, 0);
    }

    /** The keys after a key update: a new secret, key and IV, the same header protection. */
    public static PacketKeys nextGeneration(QuicVersion version, PacketKeys keys) {
        byte[] next = expandLabel(keys.secret, version.isV2() ? "quicv2 ku" : "quic ku", keys.secret.length);
        return new PacketKeys(version, next, keys.headerCipher, keys.phase + 1);
    }

    /** HKDF-Expand-Label of TLS 1.3 (RFC 8446 section 7.1) with an empty context. */
    static byte[] expandLabel(byte[] secret, String label, int length) {
        byte[] fullLabel = ("tls13 " + label).getBytes(StandardCharsets.US_ASCII);
        ByteBuffer info = ByteBuffer.allocate(2 + 1 + fullLabel.length + 1);
        // Example: label "quic key" with length 16 gives info 00 10, then 0e, then the 14 ASCII
        // bytes of "tls13 quic key", then 00 for the empty context, 18 bytes in all.
        info.putShort((short) length).put((byte) fullLabel.length).put(fullLabel).put((byte) 0);
        byte[] result = new byte[length];
        byte[] block = new byte[0];
        // Each block is HMAC(secret, previous block, info, counter); when length is at most the
        // hash size one block covers it, e.g. 32 bytes on SHA-256 end after i = 1.
        for (int done = 0, i = 1; done < length; i++) {
            block = hmac(secret, block, info.array(), new byte[]{(byte) i});
            System.arraycopy(block, 0, result, done, Math.min(block.length, length - done));
            done += block.length;
        }
        return result;
    }

    /** HMAC with SHA-384 for 48-byte keys and SHA-256 otherwise; also HKDF-Extract(salt, input). */
    static byte[] hmac(byte[] key, byte[]... data) {
        try {
            String algorithm = key.length == 48 ? "HmacSHA384" : "HmacSHA256";
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            for (byte[] part : data) {
                mac.update(part);
            }
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
