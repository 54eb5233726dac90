package threads.odin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.g_2;
import androidx.recyclerview.widget.RecyclerView;

import app.service.ConnectionEvents;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import libp2p.Connection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import threads.odin.ui.MainActivity;
import threads.server.R;

import ui.cards.FileAdapter;

/**
 * Starts the app as a user would (README, "Start"); not one of the tests, run it with -Dtest=Launcher.
 * Settings: steps (";" between steps: "pick:PATH[,PATH...]" answers the document picker with those files,
 * "cancel" taps the cancel button of the first running upload), seconds (how long the app and its node
 * run after the steps), png (the window's picture, target/window.png), and the app's own odin.port,
 * odin.bootstrap.peer and odin.bootstrap.address; without a bootstrap peer a second node is started here
 * and taken as the bootstrap peer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    MainActivity activity;

    @Test
    public void run() throws Exception {
        ConnectionEvents bootstrap = null;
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
        activity.viewModel.messages.observe(message -> System.out.println("message shown: " + message));
        ConnectionEvents node = g_2.getInstance(activity).node;
        System.out.println("app node " + node.peerId + " listening on UDP " + node.socket.getLocalPort()
                + ", bootstrap peer " + System.getProperty("odin.bootstrap.peer") + " at " + System.getProperty("odin.bootstrap.address"));
        if (bootstrap != null) {
            bootstrap.connect(new Connection(node.peerId, new byte[]{127, 0, 0, 1}, node.socket.getLocalPort()));
            System.out.println("bootstrap peer dialed the app node on 127.0.0.1:" + node.socket.getLocalPort());
        }
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] parts = step.trim().split(":", 2);
            switch (parts[0]) {
                case "pick" -> pick(parts[1].split(","));
                case "cancel" -> cancel();
                case "" -> { }
                default -> throw new IllegalArgumentException("unknown step " + step);
            }
        }
        runFor(Long.getLong("seconds", 0) * 1000, () -> false);
        ViewGroup list = activity.findViewById(R.id.files);
        FileAdapter adapter = (FileAdapter) ((RecyclerView) list).adapter;
        System.out.println("app node connected to " + node.connections());
        System.out.println("files list, " + list.getChildCount() + " rows:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.name) + " | " + text(row, R.id.size) + " | "
                    + (adapter.items.get(i).state ? "stored (has its cid)" : "uploading, no cid yet"));
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/window.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window drawn to " + png.getAbsolutePath());
        g_2.close();
        if (bootstrap != null) {
            bootstrap.close();
        }
    }

    /** Taps the add button and answers the picker as it answers: one document as the data, several as the clip. */
    void pick(String[] paths) throws InterruptedException {
        int before = list().getChildCount();
        int messages = ShadowToast.shownToastCount();
        activity.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent();
        ClipData clip = null;
        for (String path : paths) {
            Uri uri = Uri.fromFile(new File(path.trim()).getAbsoluteFile());
            if (clip == null) {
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
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        runFor(10_000, () -> list().getChildCount() > before || ShadowToast.shownToastCount() > messages);
    }

    void cancel() throws InterruptedException {
        runFor(10_000, () -> button() != null);
        View button = button();
        System.out.println(button == null ? "no running upload to cancel" : "tapped cancel on " + text((View) button.getParent().getParent(), R.id.name));
        if (button != null) {
            button.performClick();
        }
    }

    View button() {
        for (int i = 0; i < list().getChildCount(); i++) {
            View button = list().getChildAt(i).findViewById(R.id.general_action);
            if (button.isShown()) {
                return button;
            }
        }
        return null;
    }

    ViewGroup list() {
        return activity.findViewById(R.id.files);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Keeps the main looper (and its clock) running until the time is up or the condition holds. */
    static void runFor(long millis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !done.getAsBoolean(); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
