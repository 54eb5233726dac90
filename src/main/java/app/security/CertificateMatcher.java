/*
 * Decides whether an X509 certificate matches a target host: verify tries the subject alternative
 * names, where one match is enough, then falls back to the subject principal, where every
 * extracted name must match. Instances hold no fields, so one can serve any number of checks.
 */
package app.security;

import androidx.lifecycle.MutableLiveData;

import java.security.Principal;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import quic.connection.CertificateFieldFilter;
import quic.connection.ConnectionIdCallback;
import quic.connection.CertificateFieldExtractor;

import tls.HostVerifier;
import tls.EncryptionKeys;

import core.Registry;

import events.StateListener;

public final class CertificateMatcher implements ConnectionIdCallback, HostVerifier, StateListener {
    public CertificateMatcher() {
        this(2);
    }

    public CertificateMatcher(int i) {
    }

    public CertificateMatcher(MutableLiveData lifecycleComponent, Registry registry) {
    }

    public static boolean matchesPrincipal(String target, Principal principal) {
        // The principal name is split on commas and each part passes through
        // CertificateFieldExtractor(3), CertificateFieldFilter(4) and
        // CertificateFieldExtractor(4); allMatch alone returns true on an empty list, which is why
        // the isEmpty test comes first.
        List names = Arrays.stream(principal.getName().split(","))
                .map(new CertificateFieldExtractor(3))
                .filter(new CertificateFieldFilter(4))
                .map(new CertificateFieldExtractor(4))
                .toList();
        // a subject without a common name matches no host
        return !names.isEmpty() && names.stream().allMatch(new EncryptionKeys(target, 0));
    }

    // Checks the subject alternative names first, then falls back to the subject DN.
    @Override
    public boolean verify(String target, X509Certificate cert) {
        try {
            // getSubjectAlternativeNames returns null when the certificate has no such extension,
            // which skips straight to the subject check.
            Collection altNames = cert.getSubjectAlternativeNames();
            if (altNames != null && altNames.stream()
                        .filter(new CertificateFieldFilter(5))
                        .map(new CertificateFieldExtractor(5))
                        .anyMatch(new EncryptionKeys(target, 1))) {
                return true;
            }
            return matchesPrincipal(target, cert.getSubjectDN());
        }
        catch (CertificateParsingException e) {
            // A certificate whose alternative names cannot be parsed fails the match instead of
            // falling back to the subject.
            return false;
        }
    }
    @Override
    public void onConnectionIdIssued(byte[] currentId, byte[] issuedId) {
    }
    @Override
    public void onConnectionIdRetired(byte[] retiredId) {

    }
}
