// Stands in for agent15's ClientHello checks: the extensions the server requires.
package tls;

public final class ClientHelloSupport {
    public static final HelloExtension[] extensions = HelloExtension.values();
}
