// Stands in for agent15's unknown extension holding its raw data.
package tls;

public class DataExtension {
    public final byte[] data;

    public DataExtension(byte[] data) {
        this.data = data;
    }
}
