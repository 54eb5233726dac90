package app.net;

import libp2p.Connection;

import app.service.ConnectionEvents;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;

public final class ConnectTask implements Runnable {
    public final ConnectionEvents service;
    public final Connection peer;
    public final long timeout;

    public ConnectTask(ConnectionEvents service, Connection connection, long timeout) {
        this.service = service;
        this.peer = connection;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        Connection peer = this.peer;
        long timeout = this.timeout;
        ConnectionEvents service = this.service;
        try {
            InetAddress inetAddress = InetAddress.getByAddress(peer.address);
            int port = peer.port;
            dispatch.ConnectionEvents cm = service.manager;
            InetSocketAddress address = new InetSocketAddress(inetAddress, port);
            Object pending = cm.pendingAddresses;
            ((Set) pending).add(address);
            try {
                cm.connect(address, timeout);
            } finally {
                ((Set) pending).remove(address);
            }
        } catch (Throwable unused) {
            // connection failures are ignored
        }
    }
}
