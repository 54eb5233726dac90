package core;

/** The registry handed to CertificateMatcher's state-listener role. */
public class Registry {
}
