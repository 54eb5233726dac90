/*
 * Runs one lookup toward a target node id. Under the routing lock it fills the local peer table,
 * seeding it from the host's live connections only when empty and then adding random addresses
 * from the repository. After releasing the lock it builds a FIND_NODE message keyed by the target
 * bytes and starts querying from the peers nearest the target, with results collected through a
 * Dialer that shares the pending set, counter and executor.
 */
package app.net;

import libp2p.Connection;
import node.NodeId;
import node.NodeIdValue;

import app.service.ConnectionEvents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import app.peers.PeerAddressRepository;

import app.bridelin.PeerEntry;
import app.bridelin.NearestPeers;
import app.bridelin.PeerBucket;
import app.bridelin.PeerLookups;
import app.bridelin.PeerRecordStore;

import app.transition.PeerDiscoveryTask;

import app.results.ResultCollector;

import protobuf.ByteString;
import protobuf.LiteralByteString;
import protobuf.MessageBuilder;

import dht.DhtMessage;
import dht.DhtMessageBuilder;
import dht.MessageType;

public final class PeerLookupTask implements Runnable {
    public final ConnectionEvents context;
    public final NodeId target;
    public final Set pending;
    public final AtomicInteger counter;
    public final int limit;
    public final ExecutorService executor;

    public PeerLookupTask(ConnectionEvents context, NodeId target, HashSet pending, AtomicInteger counter, ExecutorService executor) {
        this.context = context;
        this.target = target;
        this.pending = pending;
        this.counter = counter;
        // The limit is fixed at 100 whatever the caller wants; it goes only to the Dialer.
        this.limit = 100;
        this.executor = executor;
    }

    @Override
    public final void run() {
        PeerRecordStore routing = context.routing;
        Dialer callback = new Dialer(context, pending, counter, limit, executor);
        PeerBucket localRoutingTable = routing.peers;
        ReentrantLock lock = routing.lock;
        lock.lock();
        try {
            // Live connections are added only to an empty table and flagged false, while
            // repository addresses are added on every run and flagged true.
            if (localRoutingTable.peers.isEmpty()) {
                for (Connection connection : routing.host.connections()) {
                    localRoutingTable.addPeer(new PeerEntry(new NodeId(NodeIdValue.hash(connection.peerId.bytes), connection.peerId.bytes), connection, false));
                }
            }
            for (Connection connection : (ArrayList<Connection>) ((PeerAddressRepository) routing.repoProvider).getRandomAddresses()) {
                localRoutingTable.addPeer(new PeerEntry(new NodeId(NodeIdValue.hash(connection.peerId.bytes), connection.peerId.bytes), connection, true));
            }
        } finally {
            // The lock covers only the table fill; the network queries below run without it.
            lock.unlock();
        }
        // The seen set starts empty here and is shared with the ResultCollector for this lookup.
        ConcurrentHashMap.KeySetView seen = ConcurrentHashMap.newKeySet();
        MessageBuilder builder = (DhtMessageBuilder) DhtMessage.DEFAULT_INSTANCE.newBuilder();
        MessageType findNode = MessageType.FIND_NODE;
        // The fields are written straight to the builder's instance, with ensureMutable before
        // each write so the builder works on its own copy.
        builder.ensureMutable();
        ((DhtMessage) builder.instance).type = findNode.getNumber();
        // copyOf copies the target bytes, so later changes to them do not alter the message.
        ByteString id = LiteralByteString.copyOf(target.bytes);
        builder.ensureMutable();
        ((DhtMessage) builder.instance).key = id;
        builder.ensureMutable();
        DhtMessage findNodeMessage = (DhtMessage) builder.build();
        PeerDiscoveryTask discoveryTask = new PeerDiscoveryTask(routing, findNodeMessage, new ResultCollector(seen, callback), 4);
        List nearest = localRoutingTable.nearestTo(target);
        NearestPeers queue = new NearestPeers();
        PeerLookups.insertAll(queue, nearest);
        PeerLookups.queryNearest(routing, queue, target, discoveryTask);
    }
}
