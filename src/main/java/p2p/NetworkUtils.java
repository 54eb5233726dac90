/*
 * Classifies an address from its InetAddress flags alone, with no lookup; a private LAN address
 * counts as local.
 */
package p2p;

import java.net.InetAddress;

public final class NetworkUtils {
    /** Whether the address is not reachable from other networks (loopback, link- or site-local, any). */
    public static boolean isLocalAddress(InetAddress address) {
        return address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isSiteLocalAddress()
                || address.isAnyLocalAddress();
    }
}
