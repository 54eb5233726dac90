/*
 * Runs the real MainActivity under Robolectric with native graphics and drives it step by step
 * from system properties, printing what the screen shows after each step. run may first start a
 * local bootstrap node and write its id and address into the bootstrap properties before the
 * activity is built. It then parses the steps and hands each to a helper, keeps the looper running
 * for the configured seconds, prints connections and rows, draws the window and closes every node
 * it started. The helpers find rows in the files list, tap through the action mode and the
 * navigation dialogs, and render windows to PNG. runFor is the only thing that advances the
 * looper, so every wait goes through it.
 */
package threads.odin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.fragment.app.AppSession;

import action.ActionMode;

import app.peer.ReservationResult;
import app.service.ConnectionEvents;
import app.ui.FilesActionHandler;

import codec.MessageCodec;
import com.google.android.material.snackbar.Snackbar;
import coroutine.context.Builders;
import filedao.FileDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import libp2p.Connection;
import libp2p.PeerId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import protobuf.Multihash;
import quic.connection.ClientConnection;
import quic.connection.QuicConnectionBase;
import relay.RelayPeer;
import relay.proto.RelayMessage;
import relay.proto.StatusCode;

import threads.odin.ui.FilesFragment;
import threads.odin.ui.MainActivity;
import threads.server.R;

import ui.cards.FileAdapter;

import util.TextCodec;

/**
 * Starts the app as a user would (README, "Start"); not one of the tests, run it with -Dtest=Launcher.
 * Settings: steps (";" between steps: "pick:PATH[,PATH...]" answers the document picker with those files,
 * "cancel" taps the cancel button of the first running upload, "select:NAME" long-presses the file's row, "tap:NAME"
 * taps it, "markall" and "delete" tap the action mode's items, "undo" the Snackbar's action, "letgo" lets the Snackbar
 * go by itself, "info", "relays" (once the node holds a reservation) and "connections" tap the navigation and print the
 * dialog, "wait:S" waits S seconds, "reserve" reserves on the bootstrap peer
 * again, "relay:PEER" asks the bootstrap peer from a relay client node for a relayed connect to the peer), seconds (how long the app and its node
 * run after the steps), png (the window's picture, target/window.png), and the app's own odin.port,
 * odin.bootstrap.peer and odin.bootstrap.address; without a bootstrap peer a second node is started here
 * and taken as the bootstrap peer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Static so that repeated relay steps reuse one relay client node; run closes it at the end.
     */
    static ConnectionEvents relayClient;
    MainActivity activity;

    @Test
    public void run() throws Exception {
        ConnectionEvents bootstrap = null;
        // With no bootstrap peer configured, a local node is started in target/bootstrap-node, and
        // its id and loopback address are written into the properties the app reads.
        if (System.getProperty("odin.bootstrap.peer") == null) {
            File dir = new File("target/bootstrap-node");
            dir.mkdirs();
            bootstrap = new ConnectionEvents(dir, 0, "bootstrap", null, null, peer -> {
                System.out.println("bootstrap peer: connection from " + peer);
                return false;
            }, null, null);
            System.setProperty("odin.bootstrap.peer", bootstrap.peerId.toString());
            System.setProperty("odin.bootstrap.address", "127.0.0.1:" + bootstrap.socket.getLocalPort());
            System.out.println("bootstrap peer started here: " + bootstrap.peerId + " on UDP " + bootstrap.socket.getLocalPort());
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every message the view model publishes is echoed to stdout.
        activity.viewModel.messages.observe(message -> System.out.println("message shown: " + message));
        ConnectionEvents node = AppSession.getInstance(activity).node;
        System.out.println("app node " + node.peerId + " listening on UDP " + node.socket.getLocalPort()
                + ", bootstrap peer " + System.getProperty("odin.bootstrap.peer") + " at " + System.getProperty("odin.bootstrap.address"));
        if (bootstrap != null) {
            // The local bootstrap node dials the app node on loopback.
            bootstrap.connect(new Connection(node.peerId, new byte[]{127, 0, 0, 1}, node.socket.getLocalPort()));
            System.out.println("bootstrap peer dialed the app node on 127.0.0.1:" + node.socket.getLocalPort());
        }
        // An unset steps property splits into one empty string, which the empty case ignores. Each
        // step splits at its first colon only, so "pick:a.txt,b.txt" gives "pick" and
        // "a.txt,b.txt".
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] parts = step.trim().split(":", 2);
            // Steps that take an argument read parts[1], so they need the colon.
            switch (parts[0]) {
                case "pick" -> pick(parts[1].split(","));
                case "cancel" -> cancel();
                case "select", "tap" -> {
                    View row = row(parts[1]);
                    if (parts[0].equals("select")) {
                        row.performLongClick();
                    } else {
                        row.performClick();
                    }
                    System.out.println((parts[0].equals("select") ? "long-pressed " : "tapped ") + parts[1]);
                    // Half a second of looper time lets the click take effect before the selection
                    // is printed.
                    runFor(500, () -> false);
                    selection();
                }
                case "markall" -> {
                    mode(R.id.action_mode_mark_all);
                    selection();
                }
                case "delete" -> {
                    // The toast count taken before the tap lets the wait below end on either a
                    // Snackbar or a new toast.
                    int messages = ShadowToast.shownToastCount();
                    mode(R.id.action_mode_delete);
                    runFor(5_000, () -> Snackbar.shown != null || ShadowToast.shownToastCount() > messages);
                    // Then it waits until the list shows as many rows as the adapter holds, so
                    // printRows pairs each row with its item.
                    runFor(5_000, () -> list().getChildCount() == fragment().fileAdapter.items.size());
                    printRows();
                    System.out.println(Snackbar.shown == null ? "no snackbar" : "snackbar shows: " + Snackbar.shown.text.getText() + " [" + Snackbar.shown.action.getText() + "]");
                }
                case "undo" -> {
                    // Requires a Snackbar still shown from an earlier delete step.
                    int before = list().getChildCount();
                    Snackbar.shown.action.performClick();
                    System.out.println("tapped Undo");
                    runFor(5_000, () -> list().getChildCount() > before);
                    printRows();
                }
                case "letgo" -> {
                    String text = activity.viewModel.deletedEvents.getValue();
                    // deletedEvents holds a bracketed list of ids separated by a comma and a
                    // space, such as "[3, 7]"; cutting the first and last characters and splitting
                    // gives the array {3, 7}.
                    long[] ids = Arrays.stream(text.substring(1, text.length() - 1).split(", ")).mapToLong(Long::parseLong).toArray();
                    // The node's URI is captured before the Snackbar goes, so it can be compared
                    // afterwards.
                    Uri url = activity.viewModel.getUri();
                    // Waits for the Snackbar to leave by itself, then for the rows to be gone from
                    // the files table and for the URI to change; each wait ends as soon as its
                    // condition holds.
                    runFor(10_000, () -> Snackbar.shown == null);
                    FileDao files = AppSession.getInstance(activity).files.fileDao();
                    runFor(5_000, () -> Arrays.stream(ids).allMatch(id -> files.getFile(id) == null));
                    runFor(2_000, () -> !url.equals(activity.viewModel.getUri()));
                    System.out.println("the snackbar went by itself; rows " + text + " of the files table: "
                            + (Arrays.stream(ids).allMatch(id -> files.getFile(id) == null) ? "deleted" : "still there")
                            + "; the node's URL was " + url + ", now " + activity.viewModel.getUri());
                    printRows();
                }
                case "info" -> {
                    // The tag given is the one the dialog fragment is looked up by.
                    Dialog info = dialog(R.id.navigation_info, "e");
                    System.out.println("Info shows: " + ((TextView) info.findViewById(R.id.url)).getText());
                    info.dismiss();
                }
                case "relays" -> {
                    // Waits up to 15 s for any connection to hold a reservation, so the dialog has
                    // a row to show.
                    runFor(15_000, () -> node.manager.getConnections().stream().anyMatch(c -> c.attributes.get("RESERVATION") != null));
                    printDialogRows("Relays", dialog(R.id.navigation_relays, "n"));
                }
                case "connections" -> {
                    printDialogRows("Connections", dialog(R.id.navigation_connections, "a"));
                    connections(node);
                }
                // wait:S keeps the looper running S seconds, so wait:3 runs it for 3000 ms.
                case "wait" -> runFor(Long.parseLong(parts[1]) * 1000, () -> false);
                case "reserve" -> {
                    // A refused reservation is printed rather than ending the run, so later steps
                    // still run.
                    try {
                        node.connect(FilesActionHandler.bootstrapPeer());
                        System.out.println("reserved again on the bootstrap peer");
                    } catch (Exception refused) {
                        System.out.println("reservation on the bootstrap peer refused: " + refused.getMessage());
                    }
                }
                // The argument is text-decoded into a multihash, and the multihash into the peer
                // id.
                case "relay" -> relay(PeerId.fromMultihash(Multihash.decode(TextCodec.decode(parts[1]))));
                case "" -> { }
                // Any other step name stops the run with an exception naming the step.
                default -> throw new IllegalArgumentException("unknown step " + step);
            }
        }
        // seconds defaults to 0, in which case runFor only idles the looper once.
        runFor(Long.getLong("seconds", 0) * 1000, () -> false);
        System.out.println("app node connected to " + node.connections());
        connections(node);
        printRows();
        // png defaults to target/window.png; passing a null dialog paints the main window alone.
        draw(null, new File(System.getProperty("png", "target/window.png")));
        AppSession.close();
        if (bootstrap != null) {
            bootstrap.close();
        }
        if (relayClient != null) {
            relayClient.close();
        }
    }

    /** Taps the add button and answers the picker as it answers: one document as the data, several as the clip. */
    void pick(String[] paths) throws InterruptedException {
        // The row and toast counts taken before the tap let the final wait end on a new row or on
        // a message.
        int before = list().getChildCount();
        int messages = ShadowToast.shownToastCount();
        activity.findViewById(R.id.add).performClick();
        // The add button's click must have started an activity for result; that request is
        // answered below.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent();
        ClipData clip = null;
        for (String path : paths) {
            // Paths are trimmed and made absolute before they become file URIs.
            Uri uri = Uri.fromFile(new File(path.trim()).getAbsoluteFile());
            if (clip == null) {
                // The first URI creates the clip and the rest are added to it. With one path only
                // its URI is set as the data; with several the whole clip is set.
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        if (paths.length == 1) {
            result.setData(clip.getItemAt(0).getUri());
        } else {
            result.setClipData(clip);
        }
        System.out.println("picked " + String.join(", ", paths));
        // Delivers the result to the activity as RESULT_OK, in answer to the captured request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        runFor(10_000, () -> list().getChildCount() > before || ShadowToast.shownToastCount() > messages);
    }

    static void connections(ConnectionEvents node) {
        System.out.println("app node's QUIC connections:");
        // One line per connection: dialed (a ClientConnection) or accepted, the remote address and
        // peer, the state, and any reservation with its relay, its expiry as an Instant and its
        // limits.
        for (QuicConnectionBase c : node.manager.getConnections()) {
            ReservationResult r = (ReservationResult) c.attributes.get("RESERVATION");
            System.out.println("  " + (c instanceof ClientConnection ? "dialed " : "accepted from ") + c.getPeerAddress() + ", peer "
                    + c.getRemotePeerId() + ", " + c.state.get() + (r == null ? ", no reservation" : ", reservation on "
                    + r.peer.peerId + " until " + Instant.ofEpochSecond(r.expiry) + " (" + r.limits + ")"));
        }
    }

    /** A relay client node (no reservation) asks the bootstrap peer for a relayed connect to the peer and hole-punches. */
    static void relay(PeerId peer) throws Exception {
        File dir = new File("target/relay-client");
        dir.mkdirs();
        // The node is created on the first relay step only; later steps reuse it and dial the
        // bootstrap peer again.
        if (relayClient == null) {
            relayClient = new ConnectionEvents(dir, 0, "relay-client", null, null, from -> {
                System.out.println("relay client: connection from " + from);
                return false;
            }, null, null);
        }
        ConnectionEvents client = relayClient;
        // Dialed through Builders.connect, so this client holds no reservation on the bootstrap
        // peer.
        ClientConnection toRelay = Builders.connect(client, FilesActionHandler.bootstrapPeer(), null,
                client.credentials, client.socket, client.manager);
        RelayPeer relayed = new RelayPeer(toRelay, peer);
        RelayMessage status = relayed.status();
        // The limit is printed only when the status carries one.
        System.out.println("relay client " + client.peerId + ": CONNECT to " + peer + " through the bootstrap peer: "
                + status.getStatus() + (status.hasLimit() ? ", limit " + status.getLimit().getDuration() + " s, "
                + status.getLimit().getData() + " bytes" : ""));
        // Any status other than OK ends the step once it is printed.
        if (status.getStatus() != StatusCode.OK) {
            return;
        }
        // Hole punch: send CONNECT with the client's addresses, read the peer's answer, then send
        // SYNC, after which the client waits up to 10 s to reach the peer directly.
        relayed.send(100, client.addresses());
        // The peer's answer is read inside this print, which takes it off the queue.
        System.out.println("hole punch: CONNECT with " + client.addresses() + " answered with " + relayed.addresses(peer));
        relayed.send(300, List.of());
        runFor(10_000, () -> client.connections().stream().anyMatch(p -> p.peerId.equals(peer)));
        System.out.println("after SYNC the relay client is connected to " + client.connections());
        // Sends 1024-byte messages every 20 ms until the relay resets the stream or more than
        // twice the data limit has gone out. With a 4096-byte limit that is at most 9 messages,
        // leaving sent at 9216.
        long sent = 0;
        for (long limit = status.getLimit().getData(); relayed.reset.getCount() > 0 && sent <= 2 * limit; sent += 1024) {
            relayed.stream.receiveData(false, MessageCodec.encode(new byte[1024]));
            Thread.sleep(20);
        }
        System.out.println("relayed stream " + (relayed.reset.getCount() == 0 ? "reset by the relay" : "still open")
                + " after " + sent + " more bytes");
    }

    void cancel() throws InterruptedException {
        // Waits up to 10 s for a visible cancel button; if none appears, it prints that and taps
        // nothing.
        runFor(10_000, () -> button() != null);
        View button = button();
        // The row's name is read from the button's grandparent view.
        System.out.println(button == null ? "no running upload to cancel" : "tapped cancel on " + text((View) button.getParent().getParent(), R.id.name));
        if (button != null) {
            button.performClick();
        }
    }

    View button() {
        // Returns the general_action view of the first row, in list order, on which it is shown;
        // returns null when it is shown on none.
        for (int i = 0; i < list().getChildCount(); i++) {
            View button = list().getChildAt(i).findViewById(R.id.general_action);
            if (button.isShown()) {
                return button;
            }
        }
        return null;
    }

    void printRows() {
        ViewGroup list = list();
        FileAdapter adapter = fragment().fileAdapter;
        System.out.println("files list, " + list.getChildCount() + " rows:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Assumes row i shows adapter item i; the delete step waits for the two counts to
            // match before printing.
            System.out.println("  " + text(row, R.id.name) + " | " + text(row, R.id.size) + " | "
                    + (adapter.items.get(i).state ? "stored (has its cid)" : "uploading, no cid yet")
                    + (((Checkable) row).isChecked() ? " | selected" : ""));
        }
    }

    View row(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            // Matches the shown name exactly; the first matching row wins, and no match throws.
            if (text(list().getChildAt(i), R.id.name).equals(name)) {
                return list().getChildAt(i);
            }
        }
        throw new IllegalArgumentException("no row " + name);
    }

    FilesFragment fragment() {
        return (FilesFragment) activity.getFragmentManager().findFragmentById(R.id.files_fragment);
    }

    /** What the selection shows: the checked rows, the action mode and its items, the add and navigation actions. */
    void selection() {
        printRows();
        FilesFragment fragment = fragment();
        // Prints the titles of the first two menu items, so the action mode's menu needs at least
        // two.
        System.out.println(fragment.actionMode == null ? "no action mode" : "action mode open with "
                + fragment.actionMode.mode.getMenu().getItem(0).getTitle() + ", " + fragment.actionMode.mode.getMenu().getItem(1).getTitle());
        System.out.println("Add files " + (activity.findViewById(R.id.add).isEnabled() ? "enabled" : "disabled") + ", navigation "
                + (activity.findViewById(R.id.navigation_info).isEnabled() ? "enabled" : "disabled"));
    }

    /** Taps the action mode's item, half a second after the last tap; with no mode open (nothing selected) it opens the mode as the screen does. */
    void mode(int item) throws InterruptedException {
        // Running 600 ms of looper time first puts this tap at least half a second after the
        // previous one.
        runFor(600, () -> false);
        FilesFragment fragment = fragment();
        if (fragment.actionMode == null) {
            System.out.println("nothing selected, no action mode: opened as the files screen opens it");
            // With nothing selected no mode is open, so one is started with a FilesActionHandler
            // on the fragment and stored on the fragment.
            fragment.actionMode = ActionMode.start(activity, new FilesActionHandler(fragment));
        }
        System.out.println("tapped " + fragment.actionMode.mode.getMenu().findItem(item).getTitle());
        // performIdentifierAction runs the item's action as a tap would; a second of looper time
        // follows so its effects can run.
        fragment.actionMode.mode.getMenu().performIdentifierAction(item, 0);
        runFor(1_000, () -> false);
    }

    /** Taps the navigation item and waits for its dialog. */
    Dialog dialog(int item, String tag) throws InterruptedException, IOException {
        runFor(600, () -> false);
        activity.findViewById(item).performClick();
        System.out.println("tapped " + ((TextView) activity.findViewById(item)).getText());
        // Waits up to 5 s for the fragment with this tag, then up to 3 s for its list to fill,
        // unless the dialog has no list.
        runFor(5_000, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        runFor(3_000, () -> dialog.findViewById(R.id.list) == null || ((ViewGroup) dialog.findViewById(R.id.list)).getChildCount() > 0);
        // The PNG is named after the item's text in lower case, so an item reading Relays gives
        // target/relays.png.
        draw(dialog, new File("target", ((TextView) activity.findViewById(item)).getText().toString().toLowerCase() + ".png"));
        return dialog;
    }

    /** Draws the window and, when given, the dialog's window over it, what is behind dimmed as the system does. */
    void draw(Dialog dialog, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
            // Dims only when the dialog's window sets FLAG_DIM_BEHIND, painting black at its
            // dimAmount alpha before the dialog is drawn on top.
            if ((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(window.dimAmount, 0, 0, 0));
            }
            // The dialog's decor view is drawn at the canvas origin, over the dimmed window.
            dialog.getWindow().getDecorView().draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println((dialog == null ? "window" : "dialog") + " drawn to " + png.getAbsolutePath());
    }

    void printDialogRows(String title, Dialog dialog) {
        ViewGroup rows = dialog.findViewById(R.id.list);
        System.out.println(title + " shows " + rows.getChildCount() + " rows:");
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("  " + text(rows.getChildAt(i), R.id.peerId) + " | " + text(rows.getChildAt(i), R.id.address));
        }
        // Each call dismisses the dialog once its rows are printed.
        dialog.dismiss();
    }

    ViewGroup list() {
        return activity.findViewById(R.id.files);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Keeps the main looper (and its clock) running until the time is up or the condition holds. */
    static void runFor(long millis, BooleanSupplier done) throws InterruptedException {
        // Each round checks the condition first, then advances the main looper's clock by 50 ms
        // and sleeps 50 ms of real time, so a wait is bounded by wall-clock millis.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !done.getAsBoolean(); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A final idle runs whatever is already due, even when the time was zero or the condition
        // held at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
