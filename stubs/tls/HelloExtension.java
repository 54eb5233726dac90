// Stands in for agent15's ExtensionType values that a ClientHello must carry.
package tls;

public enum HelloExtension {
    supported_versions, supported_groups, signature_algorithms, key_share
}
