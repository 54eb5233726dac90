package events;

/** A listener of state changes; CertificateMatcher is one with no callbacks of its own. */
public interface StateListener {
}
