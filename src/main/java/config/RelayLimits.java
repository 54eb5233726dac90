package config;

/** The limits of a relayed connection (seconds, bytes; 0 means no limit); libp2p.Limits and node.Limits. */
public final class RelayLimits {
    public final int duration;
    public final int durationSeconds;
    public final long data;
    public final long byteLimit;

    public RelayLimits(int duration, long data) {
        this.duration = this.durationSeconds = duration;
        this.data = this.byteLimit = data;
    }

    @Override
    public String toString() {
        return duration + " s, " + data + " bytes";
    }
}
