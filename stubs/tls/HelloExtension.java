// Stands in for the values of agent15's TlsConstants extension type that a ClientHello must carry.
package tls;

public enum HelloExtension {
    supported_versions, supported_groups, signature_algorithms, key_share
}
