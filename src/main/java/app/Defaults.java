/*
 * Holds one shared Registry, created once when the class loads.
 */
package app;

import core.Registry;

/** App-wide defaults. */
public final class Defaults {
    public static final Registry registry = new Registry();
}
