package config;

/** The limits of a relayed connection; 0 means no limit. */
public final class RelayLimits {
    public final long durationSeconds;
    public final long byteLimit;

    public RelayLimits(long durationSeconds, long byteLimit) {
        this.durationSeconds = durationSeconds;
        this.byteLimit = byteLimit;
    }
}
