// Stands in for agent15's ErrorAlert: a TLS alert that ends the handshake with CRYPTO_ERROR.
package tls;

import quic.error.CryptoException;

public final class AlertException extends CryptoException {
    // kinds below 10 name these alerts: internal_error, unexpected_message, bad_certificate,
    // handshake_failure, illegal_parameter, decrypt_error, missing_extension,
    // no_application_protocol, decode_error, certificate_required; larger kinds are alert codes
    static final int[] ALERTS = {80, 10, 42, 40, 47, 51, 109, 120, 50, 116};

    /** The TLS alert code. */
    public final int alert;

    public AlertException() {
        this("", 0);
    }

    public AlertException(String message, int kind) {
        super(message);
        this.alert = kind < ALERTS.length ? ALERTS[kind] : kind;
    }
}
