/*
 * Drives MainActivity under Robolectric the way a user would: picking documents through the add
 * button, long-pressing rows, tapping action-mode items and opening the navigation dialogs. Each
 * test gets a fresh bootstrap node on the loopback interface, published through system properties
 * before the activity starts, and AppSession is closed after each test. Background work and
 * main-looper tasks are driven by waitUntil, which polls a condition while idling the main looper.
 * Results are read from the list rows, the view model's file entries, the files DAO and the DAG
 * blocks under the record's root cid, which node and content parse.
 */
package threads.odin.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.fragment.app.AppSession;

import action.ActionMode;

import app.service.ConnectionEvents;
import app.ui.FilesActionHandler;

import blocks.BlockId;

import com.google.android.material.snackbar.Snackbar;

import dag.DagLink;
import dag.DagNode;

import filedata.FileData;

import files.FileEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import libp2p.Connection;
import libp2p.PeerId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import protobuf.GeneratedMessage;

import records.RecordCodec;

import threads.server.R;

import util.TextCodec;

/** The app as a user meets it, with a node on this machine as its bootstrap peer: the files list, its actions and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class FilesScreenTest {
    /**
     * Peer ids reported to the bootstrap node's callback; a concurrent set because the callback
     * adds while the test thread polls it in waitUntil.
     */
    final Set<PeerId> dialedBy = ConcurrentHashMap.newKeySet();
    ConnectionEvents bootstrap;
    MainActivity activity;

    @Before
    public void startBootstrapPeer() throws Exception {
        // Its own directory under the cache, apart from the picked files that file writes under
        // the same cache.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bootstrap");
        dir.mkdirs();
        // Port 0 lets the socket take any free port; the actual port is read back from the socket
        // just below.
        bootstrap = new ConnectionEvents(dir, 0, "bootstrap", null, null, peer -> {
            dialedBy.add(peer);
            return false;
        }, null, null);
        // The peer id and loopback address with the real port are set before any test builds the
        // activity, so each test starts with this test's bootstrap node in place.
        System.setProperty("odin.bootstrap.peer", bootstrap.peerId.toString());
        System.setProperty("odin.bootstrap.address", "127.0.0.1:" + bootstrap.socket.getLocalPort());
    }

    @After
    public void stop() {
        // The app session is closed before the bootstrap node, and odin.port is cleared because
        // only one test sets it; the bootstrap properties are overwritten by the next @Before
        // anyway.
        AppSession.close();
        bootstrap.close();
        System.clearProperty("odin.port");
    }

    @Test
    public void startsOnTheFilesScreenAndItsNodeListens() throws Exception {
        int port;
        // A port that was free a moment ago: the socket is bound to port 0, its port is kept and
        // the socket is closed so the app can bind it.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("odin.port", String.valueOf(port));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.files).isShown());
        assertTrue(activity.findViewById(R.id.add).isShown());
        ConnectionEvents node = AppSession.getInstance(activity).node;
        assertEquals(port, node.socket.getLocalPort());
        // The node must first dial the bootstrap peer; only then does the bootstrap peer connect
        // back to the node at the chosen port on 127.0.0.1.
        waitUntil(() -> dialedBy.contains(node.peerId));
        bootstrap.connect(new Connection(node.peerId, new byte[]{127, 0, 0, 1}, port));
    }

    @Test
    public void twoFilesPickedAtOnceAppearWithTheirBlocks() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 120 000 bytes, shown as 120000 / 1024 = 117.1875, rounded to "117.2 KB" in the row.
        byte[] big = new byte[120_000];
        for (int i = 0; i < big.length; i++) {
            // The cast keeps only the low eight bits of i * 31, giving a repeating pattern that is
            // not all zeros.
            big[i] = (byte) (i * 31);
        }
        pick(file("a.txt", "hello".getBytes()), file("b.bin", big));
        // Waiting for both rows alone is not enough; stored(2) also requires both entries' state
        // to be true before the DAG is read.
        waitUntil(() -> rows().size() == 2 && stored(2));
        assertEquals(List.of("a.txt 5 B", "b.bin 117.2 KB"), rows());
        // The root's links follow the pick order, so link 0 is a.txt and link 1 is b.bin, and
        // content rebuilds each file from its blocks.
        DagNode root = node(RecordCodec.getInstance(activity).root.getCid().bytes);
        assertEquals(2, root.links.size());
        assertEquals("a.txt", root.links.get(0).name);
        assertArrayEquals("hello".getBytes(), content(root.links.get(0).hash.toByteArray()));
        assertArrayEquals(big, content(root.links.get(1).hash.toByteArray()));
    }

    @Test
    public void aDocumentServedInShortReadsIsStoredWhole() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        byte[] big = new byte[120_000];
        // Seed 3 makes the bytes the same on every run while having no pattern for the storage to
        // rely on.
        new Random(3).nextBytes(big);
        Uri uri = file("piped.bin", big);
        InputStream whole = new ByteArrayInputStream(big);
        // as a pipe does: 8 KiB at a time
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new InputStream() {
            @Override
            public int read() throws IOException {
                return whole.read();
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Never more than 8192 bytes per read, so 120 000 bytes arrive as 14 full reads of
                // 8192 (114 688 bytes) and a last one of 5 312; storing the whole array proves the
                // reader loops until the stream ends.
                return whole.read(b, off, Math.min(len, 8192));
            }
        });
        pick(uri);
        waitUntil(() -> stored(1));
        assertArrayEquals(big, content(node(RecordCodec.getInstance(activity).root.getCid().bytes).links.get(0).hash.toByteArray()));
    }

    @Test
    public void oneFilePickedAloneAppearsAndASecondWithTheSameNameGetsAUniqueName() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(file("same.txt", "one".getBytes()));
        waitUntil(() -> rows().equals(List.of("same.txt 3 B")) && stored(1));
        pick(file("same.txt", "four".getBytes()));
        // The second pick keeps its own bytes (4 B) under the name with " (1)" put before the
        // extension, and the first row is left unchanged.
        waitUntil(() -> rows().equals(List.of("same.txt 3 B", "same (1).txt 4 B")) && stored(2));
    }

    @Test
    public void anUnreadableDocumentGivesFileNotFound() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A file uri under the cache that was never written, so opening it fails.
        pick(Uri.fromFile(new File(activity.getCacheDir(), "gone.txt")));
        waitUntil(() -> "File not found".equals(ShadowToast.getTextOfLatestToast()));
        // The failure must not leave a row behind.
        assertEquals(List.of(), rows());
    }

    @Test
    public void cancellingARunningUploadRemovesItsRowAndStopsItsWork() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The uri only names the document; its bytes come from the stream registered below.
        Uri uri = file("slow.bin", new byte[10 * 51200]);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger reads = new AtomicInteger();
        // the first chunk comes at once, the next only after the cancel; the stream never ends
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new InputStream() {
            @Override
            public int read() {
                return 0;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                try {
                    // The first read returns at once and the second blocks until release is
                    // counted down; a third read would return at once, which the count of 2 at the
                    // end rules out.
                    if (reads.incrementAndGet() > 1) {
                        release.await();
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // Claims a full buffer without writing into it, so the stream never reaches its
                // end.
                return len;
            }
        });
        pick(uri);
        ViewGroup list = activity.findViewById(R.id.files);
        // The row's general action must be visible before it is clicked, which happens once the
        // upload is under way.
        waitUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.general_action).isShown());
        list.getChildAt(0).findViewById(R.id.general_action).performClick();
        // The blocked read is freed only after the cancel, so what the upload does with that read
        // shows whether the cancel stopped it.
        release.countDown();
        waitUntil(() -> rows().isEmpty());
        assertEquals(2, reads.get());
    }

    @Test
    public void aLongPressedFileDeletedLeavesTheListAndUndoBringsItBack() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(file("a.txt", "a".getBytes()), file("b.txt", "bb".getBytes()));
        waitUntil(() -> stored(2));
        row("b.txt").performLongClick();
        // A long press both starts selection and checks the pressed row.
        assertTrue(((Checkable) row("b.txt")).isChecked());
        tap(R.id.action_mode_delete);
        // Snackbar.shown is non-null while the undo snackbar is up; the row leaves the list before
        // the snackbar's time runs out.
        waitUntil(() -> rows().equals(List.of("a.txt 1 B")) && Snackbar.shown != null);
        assertEquals("1 file deleted", Snackbar.shown.text.getText().toString());
        // Deleting ends the action mode.
        assertNull(fragment().actionMode);
        Snackbar.shown.action.performClick();
        waitUntil(() -> rows().equals(List.of("a.txt 1 B", "b.txt 2 B")));
        // Moving the looper clock past LENGTH_LONG lets the snackbar's timeout pass after the
        // undo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Snackbar.LENGTH_LONG));
        // A short real-time pause for any background deletion to run; the DAO must still hold both
        // rows afterwards, so undo kept the deletion from reaching the database.
        Thread.sleep(300);
        assertEquals(2, AppSession.getInstance(activity).files.fileDao().getFiles().size());
    }

    @Test
    public void aDeletedFileWhoseSnackbarGoesIsGoneForGood() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(file("a.txt", "a".getBytes()), file("b.txt", "bb".getBytes()));
        waitUntil(() -> stored(2));
        // Entry 1 is b.txt, the second file picked; its id is taken before the delete so the
        // database can be checked for it afterwards.
        long id = activity.viewModel.fileList.getValue().get(1).id;
        row("b.txt").performLongClick();
        tap(R.id.action_mode_delete);
        waitUntil(() -> Snackbar.shown != null);
        // Letting LENGTH_LONG pass on the looper clock dismisses the snackbar, which must clear
        // Snackbar.shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Snackbar.LENGTH_LONG));
        assertNull(Snackbar.shown);
        // Once the snackbar is gone, both the database row and the root's link must disappear;
        // waitUntil is used because this runs in the background.
        waitUntil(() -> AppSession.getInstance(activity).files.fileDao().getFile(id) == null && rootNames().equals(List.of("a.txt")));
        assertEquals(List.of("a.txt 1 B"), rows());
    }

    @Test
    public void markAllSelectsEveryFile() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(file("a.txt", "a".getBytes()), file("b.txt", "bb".getBytes()), file("c.txt", "c".getBytes()));
        waitUntil(() -> stored(3));
        row("a.txt").performLongClick();
        tap(R.id.action_mode_mark_all);
        // Every file is in the selection, not only the long-pressed one.
        assertEquals(3, fragment().selectionTracker.selection.size());
        for (String name : List.of("a.txt", "b.txt", "c.txt")) {
            assertTrue(((Checkable) row(name)).isChecked());
        }
        // Runs pending main-looper tasks so the button states reflect the selection before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // While files are selected, both the add button and the info navigation item are disabled.
        assertFalse(activity.findViewById(R.id.add).isEnabled());
        assertFalse(activity.findViewById(R.id.navigation_info).isEnabled());
    }

    @Test
    public void deleteWithNothingSelectedShowsTheMessage() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FilesFragment fragment = fragment();
        // the screen ends its action mode with the selection, so it is opened here as the screen opens it
        fragment.actionMode = ActionMode.start(activity, new FilesActionHandler(fragment));
        tap(R.id.action_mode_delete);
        waitUntil(() -> "No file marked for deletion".equals(ShadowToast.getTextOfLatestToast()));
        // With nothing to delete, no undo snackbar is shown.
        assertNull(Snackbar.shown);
    }

    @Test
    public void infoShowsTheNodesUrl() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The URL needs a root cid, so the test waits until the record has a root.
        waitUntil(() -> RecordCodec.getInstance(activity).root != null);
        Dialog info = dialog(R.id.navigation_info, "e");
        assertEquals("p2p://" + AppSession.getInstance(activity).node.peerId + "/" + TextCodec.encode(RecordCodec.getInstance(activity).root.getCid().bytes),
                ((TextView) info.findViewById(R.id.url)).getText().toString());
    }

    @Test
    public void relaysListsTheRelayTheNodeHoldsAReservationOn() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectionEvents node = AppSession.getInstance(activity).node;
        // The relays dialog only has a row once some connection carries a "RESERVATION" attribute,
        // here the one to the bootstrap peer.
        waitUntil(() -> node.manager.getConnections().stream().anyMatch(c -> c.attributes.get("RESERVATION") != null));
        assertEquals(List.of(bootstrap.peerId + " 127.0.0.1:" + bootstrap.socket.getLocalPort()), peers(dialog(R.id.navigation_relays, "n")));
    }

    @Test
    public void connectionsListsTheConnectedPeers() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Some connection must exist before the dialog is opened, or its list would stay empty.
        waitUntil(() -> !AppSession.getInstance(activity).node.connections().isEmpty());
        assertEquals(List.of(bootstrap.peerId + " 127.0.0.1:" + bootstrap.socket.getLocalPort()), peers(dialog(R.id.navigation_connections, "a")));
    }

    /**
     * The fragment is looked up through the framework FragmentManager by its container id, not
     * through a tag.
     */
    FilesFragment fragment() {
        return (FilesFragment) activity.getFragmentManager().findFragmentById(R.id.files_fragment);
    }

    /**
     * Each row is matched on the text before its first space, so the name looked up must contain
     * no space; a name not in the list gives index -1, and getChildAt then returns null.
     */
    View row(String name) {
        ViewGroup list = activity.findViewById(R.id.files);
        return list.getChildAt(rows().stream().map(row -> row.split(" ")[0]).toList().indexOf(name));
    }

    /** Taps the action mode's item half a second after the last tap. */
    void tap(int item) {
        // idleFor runs every main-looper task due within the next 500 ms, so earlier clicks have
        // fully settled before the menu item is triggered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Triggers the item through the action mode's menu, as a tap on it would, without needing
        // the item's view.
        fragment().actionMode.mode.getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Opens a navigation item's dialog and returns it once the DialogFragment with the given tag
     * has been added.
     */
    Dialog dialog(int item, String tag) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(item).performClick();
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The peer id and address of each row of the dialog's list, once it has rows. */
    static List<String> peers(Dialog dialog) throws InterruptedException {
        ViewGroup list = dialog.findViewById(R.id.list);
        // The dialog's list fills after the dialog opens, so rows are read only once there is at
        // least one.
        waitUntil(() -> list.getChildCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.peerId)).getText() + " " + ((TextView) row.findViewById(R.id.address)).getText());
        }
        return rows;
    }

    /**
     * The checked exceptions from node are wrapped so the method can be called inside a
     * BooleanSupplier for waitUntil.
     */
    List<String> rootNames() {
        try {
            return node(RecordCodec.getInstance(activity).root.getCid().bytes).links.stream().map(link -> link.name).toList();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True only when the view model holds exactly count entries and every one has its state set; a
     * larger or smaller list gives false.
     */
    boolean stored(int count) {
        List<FileEntry> files = activity.viewModel.fileList.getValue();
        return files.size() == count && files.stream().allMatch(f -> f.state);
    }

    Uri file(String name, byte[] data) throws Exception {
        // A new directory for every call, named with System.nanoTime, so two picks of the same
        // name never overwrite each other's file.
        File dir = new File(activity.getCacheDir(), "picked" + System.nanoTime());
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return Uri.fromFile(file);
    }

    /** Taps the add button and answers the document picker with the uris, as the picker does. */
    void pick(Uri... uris) {
        activity.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        Intent result = new Intent();
        // One uri is returned as the intent's data and several as ClipData items, the first one
        // starting the clip; the label is empty.
        if (uris.length == 1) {
            result.setData(uris[0]);
        } else {
            ClipData clip = ClipData.newRawUri("", uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clip.addItem(new ClipData.Item(uris[i]));
            }
            result.setClipData(clip);
        }
        // Delivers the result with RESULT_OK to the activity as the reply to the request it
        // started.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /** The name and size each row of the list shows. */
    List<String> rows() {
        ViewGroup list = activity.findViewById(R.id.files);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each entry joins the name and size shown on the row, such as "a.txt 5 B".
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.size)).getText());
        }
        return rows;
    }

    /**
     * The block stored under the cid is parsed as a DagNode protobuf; an absent block or bytes
     * that do not parse make this throw.
     */
    DagNode node(byte[] cid) throws Exception {
        return (DagNode) GeneratedMessage.parseFrom(DagNode.defaultInstance, AppSession.getInstance(activity).i.get(new BlockId(cid)));
    }

    /** The bytes of a stored file: its node's data, then its links' in order. */
    byte[] content(byte[] cid) throws Exception {
        DagNode node = node(cid);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The node's data is itself a FileData message, and its inline data may be absent when all
        // the bytes sit in child nodes.
        FileData data = (FileData) GeneratedMessage.parseFrom(FileData.defaultInstance, node.data.toByteArray());
        if (data.data != null) {
            out.write(data.data.toByteArray());
        }
        for (DagLink link : node.links) {
            // Children are read depth-first in link order, so their bytes are appended in the
            // file's order.
            out.write(content(link.hash.toByteArray()));
        }
        return out.toByteArray();
    }

    /**
     * Polls every 20 ms for up to 20 seconds, checking the condition first; each round that fails
     * idles the main looper so posted UI work can change what the condition reads.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            // Fails the test with "timed out" once the deadline passes while the condition is
            // still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
