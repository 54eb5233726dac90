package coroutine.context;

import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.function.Function;

import app.net.PeerTrustManager;
import app.net.ServiceFunction;
import app.peer.Credentials;
import app.service.ConnectionEvents;
import coroutine.CoroutineStart;
import coroutine.Job;
import jobs.JobBase;
import libp2p.Connection;
import libp2p.PeerId;
import libp2p.Transport;
import quic.connection.ClientConnection;
import quic.connection.QuicVersion;
import quic.connection.StateCallback;
import scope.ScopeFactory;
import work.LaunchBody;

/** Dialing: a client connection to a peer, whose certificate must carry the expected peer id. */
public final class Builders {
    /** The initial connection and stream flow-control windows of a dialed connection. */
    public static final int WINDOW = 1 << 20;
    public static final int TIMEOUT = 5000;

    /**
     * Dials the peer at its address with the host's libp2p stream handlers (options: the caller's
     * dial options, not read here), from the socket; with a hook (the node's dispatcher, whose
     * socket it must be) the hook receives for it.
     */
    public static ClientConnection connect(ConnectionEvents host, Connection target, Object options,
                                           Credentials credentials, DatagramSocket socket,
                                           dispatch.ConnectionEvents hook) throws ConnectException, InterruptedException {
        InetSocketAddress address;
        try {
            address = new InetSocketAddress(InetAddress.getByAddress(target.address), target.port);
        } catch (UnknownHostException e) {
            throw new ConnectException(e.getMessage());
        }
        return dial(Transport.libp2p, target.peerId, address, credentials.certificate, credentials.privateKey,
                new ServiceFunction(host, 0), socket, hook, TIMEOUT);
    }

    /** A connection over the transport, connected within timeout ms; peerId null accepts any peer. */
    public static ClientConnection dial(Transport transport, PeerId peerId, InetSocketAddress address,
                                        X509Certificate certificate, PrivateKey privateKey, Function streams,
                                        DatagramSocket socket, dispatch.ConnectionEvents hook, int timeout)
            throws ConnectException, InterruptedException {
        ClientConnection connection = new ClientConnection(transport, address.getHostString(), peerId, address,
                QuicVersion.V1, WINDOW, WINDOW, Long.MAX_VALUE, List.of(), new PeerTrustManager(peerId),
                certificate, privateKey, new StateCallback(4), streams, socket, hook);
        connection.connect(timeout);
        return connection;
    }

    /**
     * Starts the body as a coroutine of the scope (kotlinx launch$default): a job in the scope's context plus the
     * context, a child of its job. Defaults: bit 1 for the empty context, bit 2 for CoroutineStart.DEFAULT.
     */
    public static Job launch(ScopeFactory scope, CoroutineContext context, CoroutineStart start, LaunchBody body,
                             int defaults) {
        JobBase job = new JobBase(scope.context.plus((defaults & 1) != 0 ? EmptyContext.INSTANCE : context), true);
        job.start((defaults & 2) != 0 ? CoroutineStart.DEFAULT : start, body);
        return job;
    }
}
