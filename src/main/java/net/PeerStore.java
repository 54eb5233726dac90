/*
 * One-method contract; the returned list is raw, so callers must cast its elements.
 */
package net;

import java.util.ArrayList;

/** Where the known peer addresses are kept. */
public interface PeerStore {
    ArrayList getRandomAddresses();
}
