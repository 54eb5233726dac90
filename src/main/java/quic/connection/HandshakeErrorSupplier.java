/*
 * Supplies, per kind, either a fresh default frame array or a TLS alert explaining why a handshake
 * cannot go on.
 */
package quic.connection;

import java.util.function.Supplier;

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
        // Cases cover kinds 1 to 6, so kind 0 and every other value reach default, the missing key
        // share alert.
        switch(kind) {
        
        default:
            {
                // The numeric second argument varies by case (6, 3 or 4) and is passed on as
                // given.
                return new tls.AlertException("key share extension is required in Client Hello", 6);
            }
            case 5:
                {
                    return new tls.AlertException("signature algorithms extension is required in Client Hello", 6);
                }
            case 2:
                {
                    return new tls.AlertException("failed to negotiate signature scheme", 3);
                }
            case 1:
                // Each call builds a new one-element array holding EncodedFrame.DEFAULT.
                return new EncodedFrame[]{EncodedFrame.DEFAULT};
            case 3:
                // Kind 3 uses the no-argument constructor and so carries no message here.
                return new tls.AlertException();
            case 4:
                {
                    return new tls.AlertException("key share named group not supported (and no HelloRetryRequest support)", 4);
                }
            case 6:
                {
                    return new tls.AlertException("supported groups extension is required in Client Hello", 6);
                }
        }
    }
}
