// Stands in for agent15's key share extension holding one entry.
package tls;

public class EntryExtension {
    public final Object entry;

    public EntryExtension(Object entry) {
        this.entry = entry;
    }
}
