package config;

/** The limits of a relayed connection (seconds, bytes; 0 means no limit). */
public final class RelayLimits {
    public final int duration;
    public final long data;

    public RelayLimits(int duration, long data) {
        this.duration = duration;
        this.data = data;
    }

    @Override
    public String toString() {
        return duration + " s, " + data + " bytes";
    }
}
