/*
 * Drives WorkTracker through four constructors, each giving it a separate job. It is used as a
 * table of StartStopTokens keyed by WorkGenerationalId, a query of dependent work ids over a Room
 * WorkDatabase, and an emoji helper bound to an EditText. It is also used as a size source for an
 * ExtendedFloatingActionButton that falls back to a MetricsDelegate. Each test builds its own
 * instance, so no state is shared between tests.
 */
package work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.work.impl.WorkDatabase;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import database.DatabaseSession;
import processing.EmojiProcessor;
import emoji.EmojiHelper;
import runtime.StartStopToken;
import sizing.MetricsDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class WorkTrackerTest {

    @Test
    public void tokensAreCreatedOncePerIdAndRemoved() {
        WorkTracker tokens = new WorkTracker(0);
        WorkGenerationalId first = new WorkGenerationalId("w", 0);
        StartStopToken token = tokens.getOrCreate(first);
        // A new but equal id gets the same token, so ids are matched by value, not by identity.
        assertSame(token, tokens.getOrCreate(new WorkGenerationalId("w", 0)));
        // Another generation of the same work id is a separate key and gets its own token.
        StartStopToken second = tokens.getOrCreate(new WorkGenerationalId("w", 1));
        StartStopToken other = tokens.getOrCreate(new WorkGenerationalId("v", 0));

        // Every generation of work id w is removed, and its tokens come back in the order they
        // were made here; v is left untouched.
        assertEquals(List.of(token, second), tokens.removeAllByWorkSpecId("w"));
        assertFalse(tokens.hasWorkGenerationalId(first));
        // Removing an id that is no longer present gives null instead of throwing.
        assertNull(tokens.remove(first));
        // Removing a present id returns the token it was mapped to.
        assertSame(other, tokens.remove(new WorkGenerationalId("v", 0)));
    }

    @Test
    public void findsTheWorkThatDependsOnAPrerequisite() throws Exception {
        WorkDatabase db = DatabaseSession.build(RuntimeEnvironment.getApplication(), WorkDatabase.class, "work");
        // Runs on a worker thread, and get() rethrows any failed assertion from it.
        Executors.newSingleThreadExecutor().submit(() -> {
            db.h().y().k("INSERT INTO Dependency VALUES ('a', 'p'), ('b', 'p'), ('c', 'q')");
            // Each row names the dependent work first and its prerequisite second. So p yields a
            // and b, while a, which is nobody's prerequisite, yields an empty list.
            assertEquals(List.of("a", "b"), new WorkTracker(db).getDependentWorkIds("p"));
            assertEquals(List.of(), new WorkTracker(db).getDependentWorkIds("a"));
            return null;
        }).get();
        db.close();
    }

    @Test
    public void emojiHelperEnablesItsProcessorAndHandsItTheInputConnection() {
        EditText view = new EditText(RuntimeEnvironment.getApplication());
        WorkTracker helper = new WorkTracker(view);
        // helper.second holds the EmojiHelper; its processor is switched off first so that turning
        // it back on can be seen.
        EmojiProcessor processor = (EmojiProcessor) ((EmojiHelper) helper.second).processor;
        processor.enabled = false;
        // With no attribute set and no style, loading attributes turns the processor on.
        helper.loadAttributes(null, 0);
        assertTrue(processor.enabled);
        InputConnection connection = new BaseInputConnection(view, true);
        // A connection comes back as the same object, and null gives null.
        assertSame(connection, helper.onCreateInputConnection(connection, new EditorInfo()));
        assertNull(helper.onCreateInputConnection(null, new EditorInfo()));
    }

    @Test
    public void extendedFabSizesComeFromTheParentTheFixedHeightOrTheFallback() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Both the parent's layout params and its laid-out frame are 400 by 300, so either one
        // gives the figures below.
        parent.setLayoutParams(new ViewGroup.LayoutParams(400, 300));
        parent.setPadding(16, 10, 16, 10);
        ExtendedFloatingActionButton fab = new ExtendedFloatingActionButton(RuntimeEnvironment.getApplication());
        FrameLayout.LayoutParams margins = new FrameLayout.LayoutParams(100, 100);
        margins.setMargins(8, 4, 8, 4);
        parent.addView(fab, margins);
        parent.layout(0, 0, 400, 300);
        // The fallback answers with distinct negative values, so a figure taken from it can be
        // told apart from one taken from the parent.
        MetricsDelegate fallback = new MetricsDelegate() {
            public int getAvailableWidth() { return -1; }
            public int getAvailableHeight() { return -2; }
            public int getCollapsedWidth() { return 0; }
            public int getCollapsedHeight() { return 0; }
            public ViewGroup.LayoutParams createLayoutParams() { return null; }
        };
        WorkTracker size = new WorkTracker(fab, fallback);
        // The width is the parent's 400 minus its side padding and the fab's side margins: 400 −
        // 16 − 16 − 8 − 8 = 352, not the fallback's -1.
        assertEquals(352, size.getAvailableWidth());
        // Before the assignments below, the height is the fallback's -2 and new layout params keep
        // a WRAP_CONTENT height.
        assertEquals(-2, size.getAvailableHeight());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, size.createLayoutParams().height);
        fab.L = ViewGroup.LayoutParams.MATCH_PARENT;
        // With MATCH_PARENT, the height is the parent's 300 less its vertical padding and the
        // fab's vertical margins: 300 − 10 − 10 − 4 − 4 = 272.
        assertEquals(272, size.getAvailableHeight());
        fab.L = 56;
        // A fixed 56 is returned as it is and also becomes the height of new layout params.
        assertEquals(56, size.getAvailableHeight());
        assertEquals(56, size.createLayoutParams().height);
    }
}
