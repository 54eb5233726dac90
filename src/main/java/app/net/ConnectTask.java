/*
 * Dials one peer on a worker thread: turns the peer's raw address and port into a socket address,
 * registers it in the manager's pending set for the whole connect call, and always removes it
 * afterwards, even when the connect fails.
 */
package app.net;

import libp2p.Connection;

import app.service.ConnectionEvents;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;

public final class ConnectTask implements Runnable {
    public final ConnectionEvents service;
    public final Connection peer;
    public final long deadline;

    public ConnectTask(ConnectionEvents service, Connection connection, long deadline) {
        this.service = service;
        this.peer = connection;
        this.deadline = deadline;
    }

    @Override
    public final void run() {
        try {
            // getByAddress accepts only 4-byte or 16-byte arrays; any other length throws and ends
            // the task here.
            InetAddress inetAddress = InetAddress.getByAddress(peer.address);
            int port = peer.port;
            dispatch.ConnectionEvents cm = service.manager;
            InetSocketAddress address = new InetSocketAddress(inetAddress, port);
            Set<InetSocketAddress> pending = cm.pendingAddresses;
            pending.add(address);
            try {
                cm.connect(address, deadline);
            } finally {
                pending.remove(address);
            }
        } catch (Throwable unused) {
            // connection failures are ignored
        }
    }
}
