/*
 * Provides a Function whose apply chooses one conversion by the kind fixed at construction. It
 * casts the argument to the type that kind expects and returns a single value from it, such as a
 * version's value, a string form, a trimmed string, a list's second element or a field of an
 * extension. An argument of the wrong type makes the cast throw ClassCastException.
 */
package quic.connection;

import java.security.SecureRandom;
import java.util.List;
import java.util.function.Function;

import javax.security.auth.x500.X500Principal;

public final class CertificateFieldExtractor implements Function {
    public final int kind;
    
    public CertificateFieldExtractor(int kind) {
        this.kind = kind;
    }
    
    @Override
    public Object apply(Object t) {
        // default is written first but runs only for kinds outside 0 to 14. It requires a
        // libp2p.PeerId and always answers Boolean.FALSE.
        switch(kind) {
        default:
            {
                final libp2p.PeerId entry = (libp2p.PeerId) t;
                final core.Registry registry = app.Defaults.registry;
                return Boolean.FALSE;
            }
        case 0:
            return ((QuicVersion) t).value;
        case 1:
            return ((tls.Identifier) t).toString();
        case 2:
            {
                final quic.connection.codec.Encodable extension = (quic.connection.codec.Encodable) t;
                final SecureRandom random = tls.CryptoSupport.random;
                return extension.toString();
            }
        case 3:
            return ((String) t).trim();
        case 4:
            // Removes every occurrence of CN=, not only a leading one, so "CN=a, CN=b" becomes "a,
            // b".
            return ((String) t).replace("CN=", "");
        case 5:
            // Index 1 is the second element, so the list needs at least two entries or get throws;
            // the element is then cast to String.
            return (String) ((List) t).get(1);
        case 6:
            return ((tls.Describable) t).describe();
        case 7:
            {
                final quic.connection.codec.Encodable extension = (quic.connection.codec.Encodable) t;
                return ((tls.ValueExtension) extension).value;
            }
        case 8:
            {
                final quic.connection.codec.Encodable extension = (quic.connection.codec.Encodable) t;
                // Returns only the first entry of values; an empty array throws
                // ArrayIndexOutOfBoundsException.
                return ((tls.ListExtension) extension).values[0];
            }
        case 9:
            {
                final quic.connection.codec.Encodable extension = (quic.connection.codec.Encodable) t;
                // Kinds 9 and 10 give the same result: the runtime class of the extension.
                return extension.getClass();
            }
        case 10:
            {
                final quic.connection.codec.Encodable extension = (quic.connection.codec.Encodable) t;
                return extension.getClass();
            }
        case 11:
            {
                final quic.connection.codec.Encodable extension = (quic.connection.codec.Encodable) t;
                return ((tls.EntryExtension) extension).entry;
            }
        case 12:
            {
                final quic.connection.codec.Encodable extension = (quic.connection.codec.Encodable) t;
                return ((tls.DataExtension) extension).data;
            }
        case 13:
            {
                final X500Principal issuers[] = (X500Principal[]) t;
                // Kind 13 only requires the argument to be an X500Principal array and returns
                // null.
                return null;
            }
        case 14:
            return ((tls.Identifier) t).toString();
        }
    }
    
}
