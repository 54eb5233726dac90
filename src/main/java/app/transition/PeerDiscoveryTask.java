/*
 * Runs one of several small jobs chosen at construction: the mode value and three untyped fields
 * decide whether attach launches a coroutine, hands a block to an executor, or posts work that
 * updates live data. discover asks one peer for closer peers and dials them, and onCancel cancels
 * a transition. Each method casts the shared fields to the types it needs, so a task must only be
 * driven through the method its fields were built for. discover shares a seen-set and a dialer
 * through the ResultCollector held in owner, so discover calls sharing that collector dial each
 * address at most once.
 */
package app.transition;

import androidx.lifecycle.ContextKeys;

import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.net.Dialer;
import app.peer.ConnectOptions;
import libp2p.Connection;
import app.peer.ConnectionList;
import app.peer.Credentials;
import app.service.ConnectionEvents;
import node.NodeIdValue;
import libp2p.PeerId;
import node.NodeId;
import protocol.Protocols;
import app.bridelin.PeerEntry;
import app.bridelin.PeerRecordStore;
import callback.CompletionCallback;
import signal.CancelListener;
import codec.MessageCodec;
import connect.Connector;
import coroutine.CoroutineStart;
import coroutine.Job;
import coroutine.context.Builders;
import coroutine.context.CoroutineContext;
import kotlin.jvm.functions.Function0;
import function.SuspendAction;
import future.CancellationFuture;
import future.FutureCompleter;
import future.FutureResolver;
import dht.DhtMessage;
import dht.Peer;
import protobuf.GeneratedMessage;
import protobuf.Multihash;
import protobuf.ProtoList;
import quic.connection.ClientConnection;
import quic.connection.Stream;
import kotlin.Unit;
import scope.ScopeFactory;
import work.CallerThreadExecutor;
import app.results.ResultCollector;
import work.ExecuteTask;
import work.FlagRunnable;
import work.LaunchBody;

public final class PeerDiscoveryTask implements CancelListener, FutureResolver {
    /**
     * Selects the branch in attach: 1 and 2 pick their own cases, and every other value, including
     * the 0 set by the transition constructor, falls to the default case.
     */
    public final int mode;
    /**
     * primary, secondary and owner hold whatever the calling method casts them to; discover reads
     * them as the peer store, the DHT request and the result collector, and onCancel reads them as
     * an optional runnable, a completion and the transition.
     */
    public final Object primary;
    public final Object secondary;
    public final Object owner;

    /**
     * Builds the cancel form: primary stays null, so onCancel cancels the transition and then runs
     * the listener as its completion.
     */
    public PeerDiscoveryTask(Transition transition, CompletionCallback listener) {
        this.mode = 0;
        this.primary = null;
        this.owner = transition;
        this.secondary = listener;
    }

    /**
     * Positional form: first, second and third map to primary, secondary and owner, so callers
     * must match the casts in the method they will call.
     */
    public PeerDiscoveryTask(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.primary = first;
        this.secondary = second;
        this.owner = third;
    }

    @Override
    public final Object attach(FutureCompleter completer) {
        CallerThreadExecutor directExecutor = CallerThreadExecutor.INSTANCE;
        int mode = this.mode;
        Object owner = this.owner;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (mode) {
            case 1: {
                CoroutineContext coroutineContext = (CoroutineContext) primary;
                CoroutineStart start = (CoroutineStart) secondary;
                SuspendAction block = (SuspendAction) owner;
                // Mode 1: the Job taken from the context goes, with the value 10, into the
                // listener registered on the completer's cancellation; the launch uses a scope
                // built from the same context and a LaunchBody holding the block and the
                // completer.
                Job job = (Job) coroutineContext.get(ContextKeys.job);
                androidx.activity.d_2 cancelJob = new androidx.activity.d_2(10, job);
                CancellationFuture cancellation = completer.cancellation;
                // Without a cancellation future no listener is registered, but the launch still
                // happens.
                if (cancellation != null) {
                    cancellation.addListener(cancelJob, directExecutor);
                }
                return Builders.launch(ScopeFactory.create(coroutineContext), null, start, new LaunchBody(block, completer, null), 1);
            }
            case 2: {
                Executor executor = (Executor) primary;
                String debugTag = (String) secondary;
                Function0 block = (Function0) owner;
                // Mode 2: the same AtomicBoolean goes to both the runnable registered on
                // cancellation and the ExecuteTask run on the executor, so the two share one flag.
                AtomicBoolean flag = new AtomicBoolean(false);
                FlagRunnable flagRunnable = new FlagRunnable(flag, 0);
                CancellationFuture cancellation = completer.cancellation;
                if (cancellation != null) {
                    cancellation.addListener(flagRunnable, directExecutor);
                }
                executor.execute(new ExecuteTask(flag, completer, block, 0));
                // In this mode attach returns the debug tag, while the completer is handed to the
                // task instead.
                return debugTag;
            }
            default: {
                // Default mode, also taken for mode 0: the block, the live data and the completer
                // are handed together to one task on the executor, and attach itself returns Unit.
                Executor executor = (Executor) primary;
                Function0 block = (Function0) secondary;
                androidx.lifecycle.MutableLiveData liveData = (androidx.lifecycle.MutableLiveData) owner;
                executor.execute(new androidx.emoji2.text.l_2(block, liveData, completer, 2));
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Asks one peer for closer peers and returns them as new PeerEntry values, dialling each
     * previously unseen one along the way. An interrupted thread gets an empty list before any
     * socket is opened. Failures to open the socket, connect, exchange or parse end the call with
     * an exception, whereas dial failures later on are swallowed per entry.
     */
    public final List discover(PeerEntry peer) throws InterruptedException, ConnectException, TimeoutException {
        PeerRecordStore peers = (PeerRecordStore) this.primary;
        DhtMessage req = (DhtMessage) this.secondary;
        ResultCollector state = (ResultCollector) this.owner;

        if (Thread.currentThread().isInterrupted()) {
            return Collections.emptyList();
        }
        ConnectionEvents host = peers.host;
        Connection target = peer.address;
        // Options carry false plus the peer's removable flag, and the credentials come from the
        // same host the store holds.
        ConnectOptions options = new ConnectOptions(false, peer.removable);
        Credentials credentials = peers.host.credentials();
        DatagramSocket socket;
        try {
            // A fresh UDP socket is made per call; a SocketException is turned into a
            // ConnectException so callers see one failure type.
            socket = new DatagramSocket();
        } catch (SocketException e) {
            throw new ConnectException(e.getMessage());
        }
        ClientConnection connection = Builders.connect(host, target, options, credentials, socket, null);
        DhtMessage response;
        try {
            // The stream is opened for the DHT id, and the request is encoded with the negotiation
            // id first and the DHT id second.
            Protocols[] protocols = new Protocols[2];
            Protocols query = Protocols.DHT;
            Stream stream = connection.createStream(connection, query.id, null);
            protocols[0] = Protocols.NEGOTIATION;
            protocols[1] = query;
            byte[] data = stream.sendAndReceive(MessageCodec.encode(req, protocols));
            try {
                // A reply that fails to parse is rethrown as ConnectException, which the outer
                // catch then handles like any other failure.
                response = (DhtMessage) GeneratedMessage.parse(DhtMessage.DEFAULT_INSTANCE, data);
            } catch (Throwable throwable) {
                throw new ConnectException(throwable.getMessage());
            }
        } catch (Throwable throwable) {
            // On any failure the connection is closed before rethrowing; an error from close is
            // attached as suppressed so the original cause stays the primary one.
            try {
                connection.close();
            } catch (Throwable e) {
                throwable.addSuppressed(e);
            }
            throw throwable;
        }
        // On success the connection is closed as soon as the reply is parsed, before the closer
        // peers are processed.
        connection.close();
        ArrayList result = new ArrayList<>();
        for (Peer closer : (Iterable<Peer>) response.closerPeers) {
            // Peers with no addresses, or whose id does not decode to a PeerId, are skipped.
            if (closer.addrs.size() > 0) {
                PeerId peerId = PeerId.fromMultihash(Multihash.decode(closer.id.toByteArray()));
                if (peerId != null) {
                    ProtoList listAddress = closer.addrs;
                    ConnectionList addresses = Connection.resolve(peerId, listAddress);
                    Connection selected = null;
                    // Three passes drop loopback, then link-local, then site-local addresses, each
                    // only while more than one candidate remains; an address whose bytes
                    // InetAddress rejects is dropped the same way. The size check at the top of
                    // each step keeps at least one: with two loopback candidates the first is
                    // removed, size falls to 1, and the loop breaks leaving the second.
                    if (!addresses.isEmpty()) {
                        if (addresses.size() > 1) {
                            Iterator iterator = addresses.iterator();
                            while (iterator.hasNext()) {
                                Connection address = (Connection) iterator.next();
                                if (addresses.size() == 1) {
                                    break;
                                }
                                try {
                                    if (InetAddress.getByAddress(address.address).isLoopbackAddress()) {
                                        iterator.remove();
                                    }
                                } catch (Throwable throwable) {
                                    iterator.remove();
                                }
                            }
                        }
                        if (addresses.size() > 1) {
                            Iterator iterator = addresses.iterator();
                            while (iterator.hasNext()) {
                                Connection address = (Connection) iterator.next();
                                if (addresses.size() == 1) {
                                    break;
                                }
                                try {
                                    if (InetAddress.getByAddress(address.address).isLinkLocalAddress()) {
                                        iterator.remove();
                                    }
                                } catch (Throwable throwable) {
                                    iterator.remove();
                                }
                            }
                        }
                        if (addresses.size() > 1) {
                            Iterator iterator = addresses.iterator();
                            while (iterator.hasNext()) {
                                Connection address = (Connection) iterator.next();
                                if (addresses.size() == 1) {
                                    break;
                                }
                                try {
                                    if (InetAddress.getByAddress(address.address).isSiteLocalAddress()) {
                                        iterator.remove();
                                    }
                                } catch (Throwable throwable) {
                                    iterator.remove();
                                }
                            }
                        }
                        // A single survivor is taken without probing.
                        if (addresses.size() == 1) {
                            selected = addresses.get(0);
                        } else {
                            // Several candidates left: take the first one that answers
                            Iterator iterator = addresses.iterator();
                            while (iterator.hasNext()) {
                                Connection address = (Connection) iterator.next();
                                boolean reachable = false;
                                try {
                                    // Each probe waits up to 250 ms and any exception counts as
                                    // unreachable; if none answers, selected stays null and the
                                    // peer is left out of the result.
                                    reachable = InetAddress.getByAddress(address.address).isReachable(250);
                                } catch (Throwable throwable) {
                                }
                                if (reachable) {
                                    selected = address;
                                    break;
                                }
                            }
                        }
                    }
                    if (selected != null) {
                        byte[] idBytes = selected.peerId.bytes;
                        // The node key pairs the value NodeIdValue.hash returns for the selected
                        // address's peer id bytes with those bytes, and the entry is created with
                        // true.
                        NodeId key = new NodeId(NodeIdValue.hash(idBytes), idBytes);
                        result.add(new PeerEntry(key, selected, true));
                    }
                }
            }
        }
        // Dialling phase, using the seen set and dialer shared with other users of the same
        // collector.
        Set seen = state.seen;
        Dialer dialer = state.dialer;
        for (PeerEntry entry : (ArrayList<PeerEntry>) result) {
            // Set.add returns false for an address already recorded; because recording happens
            // before the interrupt, exclusion and limit checks, an entry skipped by those checks
            // is not dialled by a later call with the same set.
            if (!seen.add(entry.address)) {
                continue;
            }
            // Once interrupted the loop stops dialling, but the full result list is still
            // returned.
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            ExecutorService executor = dialer.executor;
            Connector connector = dialer.connector;
            Connection address = entry.address;
            PeerId peerId = address.peerId;
            if (dialer.excluded.contains(peerId)) {
                continue;
            }
            AtomicInteger connected = dialer.connected;
            int count = connected.get();
            int limit = dialer.limit;
            // A dial is still allowed when the count equals the limit: with limit 3 and 3
            // connected, the dial runs, the count becomes 4, exceeds the limit, and the dialer's
            // executor is shut down at once.
            if (count > limit) {
                continue;
            }
            // A connect that throws one of the caught exceptions leaves the counter unchanged; any
            // other exception leaves discover.
            try {
                connector.connect(address);
                if (connected.incrementAndGet() > limit) {
                    executor.shutdownNow();
                }
            } catch (ConnectException | TimeoutException | InterruptedException e) {
                // an interrupted dial keeps the interrupt, so the check above stops the dialling
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Returns every selected peer, including ones that were already seen, excluded or skipped
        // by the limit.
        return result;
    }

    @Override
    public final void onCancel() {
        // With no runnable the transition is cancelled and then the completion runs; with one,
        // only that runnable runs and the transition and completion are untouched.
        Runnable runnable = (Runnable) this.primary;
        Transition transition = (Transition) this.owner;
        Runnable completion = (Runnable) this.secondary;
        if (runnable == null) {
            transition.cancel();
            completion.run();
            return;
        }
        runnable.run();
    }
}
