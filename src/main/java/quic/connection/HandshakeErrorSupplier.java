package quic.connection;

import java.util.function.Supplier;

import javax.security.auth.x500.X500Principal;

/**
 * Returns an object chosen by kind. Kind 1 gives a one-element EncodedFrame array; every other
 * kind gives an AlertException.
 */
public final class HandshakeErrorSupplier implements Supplier {
    public final int kind;
    
    public HandshakeErrorSupplier(int kind) {
        this.kind = kind;
    }
    
    @Override
    public Object get() {
        switch(kind) {
        
        // Any kind not listed below, including 0, lands here.
        default:
            {
                final tls.HelloExtension[] extensions = tls.ClientHelloSupport.extensions;
                return new tls.AlertException("key share extension is required in Client Hello", 6);
            }
            case 5:
                {
                    final tls.HelloExtension[] extensions = tls.ClientHelloSupport.extensions;
                    return new tls.AlertException("signature algorithms extension is required in Client Hello", 6);
                }
            case 2:
                {
                    final X500Principal principals[] = tls.CertificateSupport.principals;
                    return new tls.AlertException("failed to negotiate signature scheme", 3);
                }
            // This is the only kind that does not return an alert.
            case 1:
                return new EncodedFrame[]{EncodedFrame.DEFAULT};
            case 3:
                // Kind 3 uses the no-argument AlertException, with no message and no code.
                return new tls.AlertException();
            case 4:
                {
                    final tls.HelloExtension[] extensions = tls.ClientHelloSupport.extensions;
                    return new tls.AlertException("key share named group not supported (and no HelloRetryRequest support)", 4);
                }
            case 6:
                {
                    final tls.HelloExtension[] extensions = tls.ClientHelloSupport.extensions;
                    return new tls.AlertException("supported groups extension is required in Client Hello", 6);
                }
        }
    }
}
