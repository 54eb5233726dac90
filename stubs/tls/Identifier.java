// Stands in for agent15's named TLS constants (cipher suite, group), known by their names.
package tls;

public interface Identifier {
}
