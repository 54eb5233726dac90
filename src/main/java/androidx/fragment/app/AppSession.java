/*
 * Builds the app's single session lazily: three databases, a block store over one of them, the
 * node serving that store, and a record codec. The constructor only starts the node. The network
 * steps run on a "session" thread, so getInstance returns without waiting for them. close tears
 * everything down and clears the instance, so a later getInstance builds a fresh session.
 */
package androidx.fragment.app;

import android.content.Context;
import android.util.Log;

import app.peers.PeerAddressRepository;
import app.service.ConnectionEvents;
import app.ui.FilesActionHandler;

import database.DatabaseSession;

import quic.connection.CertificateFieldExtractor;

import records.RecordCodec;

import storage.BlockStoreImpl;

import threads.odin.data.blocks.Blocks;
import threads.odin.data.files.Files;
import threads.odin.data.peers.Peers;

/**
 * The app-wide session: the databases, the block store (i) and the node,
 * made once. The node listens on the UDP port of the setting "odin.port" (0, the default, picks a
 * free one), then dials the bootstrap peer and runs the reservation upkeep, again every
 * "odin.reservations.interval" seconds (60) while the node runs.
 */
public final class AppSession {
    private static AppSession instance;
    public final BlockStoreImpl i;
    public final Files files;
    public final Peers peers;
    public final ConnectionEvents node;
    public final RecordCodec codec;
    private final Thread session;

    /**
     * Synchronized on the class together with close, so two callers never build two sessions; the
     * application context is kept, not the caller's context.
     */
    public static synchronized AppSession getInstance(Context context) {
        if (instance == null) {
            instance = new AppSession(context.getApplicationContext());
        }
        return instance;
    }

    private AppSession(Context context) {
        i = new BlockStoreImpl(DatabaseSession.build(context, Blocks.class, "blocks"));
        files = DatabaseSession.build(context, Files.class, "files");
        peers = DatabaseSession.build(context, Peers.class, "peers");
        // The repository is also published as PeerAddressRepository.INSTANCE before the node gets
        // it.
        PeerAddressRepository repository = PeerAddressRepository.INSTANCE = new PeerAddressRepository(peers);
        try {
            // request -> null offers no envelope for any pull, and the empty consumer drops every
            // pushed envelope.
            node = new ConnectionEvents(context.getFilesDir(), Integer.getInteger("odin.port", 0),
                    "files/1.0", i, repository, new CertificateFieldExtractor(15), request -> null, envelope -> { });
        } catch (Exception e) {
            // If this throws, instance stays null, so the next getInstance tries again.
            throw new IllegalStateException("the node does not start", e);
        }
        codec = new RecordCodec(context.getFilesDir(), node);
        session = new Thread(() -> start(context), "session");
        session.start();
    }

    private void start(Context context) {
        codec.refresh(context);
        try {
            node.connect(FilesActionHandler.bootstrapPeer());
        } catch (Exception e) {
            // A bootstrap failure is only logged; the reservation upkeep below still runs.
            Log.w("session", "bootstrap peer not reached: " + e);
        }
        FilesActionHandler.syncReservations(node);
        try {
            // The socket is checked only after each sleep; with the default of 60 the thread
            // sleeps 60000 ms between rounds.
            while (!node.socket.isClosed()) {
                Thread.sleep(1000L * Integer.getInteger("odin.reservations.interval", 60));
                FilesActionHandler.syncReservations(node);
            }
        } catch (InterruptedException closed) {
            // the session was closed
        }
    }

    /** Stops the node and closes the databases; the next getInstance starts a new session. */
    public static synchronized void close() {
        if (instance != null) {
            // The node is stopped first, then the interrupt wakes the session thread from its
            // sleep, and then the databases close.
            instance.node.close();
            instance.session.interrupt();
            instance.i.database.close();
            instance.files.close();
            instance.peers.close();
            instance = null;
        }
    }
}
