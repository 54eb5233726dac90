/*
 * Checks TLS peer certificates: a chain must hold exactly one certificate, which must pass
 * CertificateUtil validation and yield a peer id. For servers, that id must also equal the one
 * given at construction, if any.
 */
package app.net;

import codec.MessageCodec;
import app.peer.CertificateUtil;
import libp2p.PeerId;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class PeerTrustManager implements X509TrustManager {

    /**
     * Null from the no-argument constructor, which turns off the server-side id comparison.
     */
    public final PeerId expectedPeerId;

    public PeerTrustManager() {
        this.expectedPeerId = null;
    }

    public PeerTrustManager(PeerId peerId) {
        this.expectedPeerId = peerId;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain.length != 1) {
            throw new CertificateException("only one certificate allowed");
        } else try {
            for (X509Certificate cert : chain) {
                CertificateUtil.validate(cert);
                // The extracted id is not compared; the call only requires that one can be read
                // from the certificate.
                CertificateUtil.extractPeerId(cert);
            }
        } catch (Throwable th) {
            throw new CertificateException(th);
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain.length != 1) {
            throw new CertificateException("only one certificate allowed");
        } else try {
            for (X509Certificate cert : chain) {
                CertificateUtil.validate(cert);
                PeerId peerId = expectedPeerId;
                if (peerId != null) {
                    PeerId id = CertificateUtil.extractPeerId(cert);
                    if (!id.equals(peerId)) {
                        throw new CertificateException("PeerIds not match " + id + " " + peerId);
                    }
                }
            }
        } catch (Throwable th) {
            // Every failure, including the mismatch thrown above, leaves wrapped as a new
            // CertificateException with the original as its cause.
            throw new CertificateException(th);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return MessageCodec.acceptedIssuers;
    }
}
