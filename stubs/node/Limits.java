// Compile-only stand-in for the reservation limits that [relay] writes (seconds and bytes, 0 for none).
package node;

public class Limits {
    public long duration;
    public long data;
}
