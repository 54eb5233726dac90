/*
 * Applies one of two behaviours chosen by a kind code, using two objects captured at construction.
 * Kind 0 pairs a stored certificate with its private key as a KeyIdentity. Any other kind treats
 * the input as a Message: if its version matches RecordCodec.VERSION, it signs bytes derived from
 * that version and the directory key and returns a Token.
 */
package quic.connection;

import android.content.Context;

import crypto.Crypto;
import crypto.Directory;
import crypto.Key;
import crypto.Message;
import crypto.Token;
import crypto.Version;
import keys.KeyIdentity;
import records.RecordCodec;
import app.service.ConnectionEvents;
import storage.DirectoryLoader;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.security.auth.x500.X500Principal;

public final class ProviderFunction implements Function {
    public final int kind;
    public final Object source;
    public final Object context;

    public ProviderFunction(Object source, int type, Object context) {
        this.kind = type;
        this.source = source;
        this.context = context;
    }

    @Override
    public final Object apply(Object input) {
        int i = kind;
        Object context = this.context;
        Object source = this.source;
        switch (i) {
            case 0:
                X509Certificate certificate = (X509Certificate) source;
                PrivateKey privateKey = (PrivateKey) context;
                X500Principal[] issuers = (X500Principal[]) input;
                return new KeyIdentity(certificate, privateKey);

            default:
                RecordCodec codec = (RecordCodec) source;
                Context appContext = (Context) context;
                Message message = (Message) input;
                Version current = RecordCodec.VERSION;
                Version version = message.version;
                // Any exception in this branch, including a failed directory load wrapped in
                // RuntimeException, is swallowed. The call then returns null, just as it does for
                // a version mismatch.
                try {
                    Version expected = RecordCodec.VERSION;
                    if (Objects.equals(expected, version)) {
                        AtomicReference cache = codec.cache;
                        Directory directory = (Directory) cache.get();
                        // The directory is loaded on first use from the name read through the
                        // Android context and kept in codec.cache. A failed load leaves the cache
                        // empty, so the next call tries again.
                        if (directory == null) {
                            try {
                                String name = RecordCodec.loadName(appContext);
                                directory = DirectoryLoader.load(codec.rootDir, name);
                                cache.set(directory);
                            } catch (Throwable th) {
                                throw new RuntimeException(th);
                            }
                        }
                        ConnectionEvents events = codec.events;
                        Key key = directory.key;
                        byte[] derived = Version.derive(expected, key);
                        // The signature is made with the private half of the events key pair over
                        // the derived bytes. The token carries events.self(), the directory key,
                        // the version and that signature.
                        byte[] signature = Crypto.sign(events.keyPair().getPrivate(), derived);
                        return new Token(events.self(), key, expected, signature);
                    }
                } catch (Throwable th) {
                    // any failure yields no token
                }
                return null;
        }
    }
}
