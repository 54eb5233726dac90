/*
 * Drives PreferenceDao through five constructors, each giving it a different job. It is used as a
 * store of long preferences in a Room WorkDatabase, a registry of values per pointer tool type, a
 * window-insets listener, a poster of font results to a target, and a converter of points into
 * four coordinates. The database work runs on a worker thread whose Future is awaited. The font
 * results arrive only after the main looper is drained, so each test checks its results after
 * those waits.
 */
package work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.work.impl.WorkDatabase;

import app.dispatch.CompatDelegate;
import coroutine.context.Defaults;
import database.DatabaseSession;
import insets.WindowInsetsCompat;
import loading.Outcome;
import loading.TypefaceTarget;
import padding.InsetsApplier;
import padding.RelativePadding;
import points.ProjectivePoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PreferenceDaoTest {

    @Test
    public void setsAndGetsALongPreference() throws Exception {
        WorkDatabase db = DatabaseSession.build(RuntimeEnvironment.getApplication(), WorkDatabase.class, "work");
        PreferenceDao dao = new PreferenceDao(db);
        // the database refuses the main thread
        Executors.newSingleThreadExecutor().submit(() -> {
            // A key that was never written reads as null.
            assertNull(dao.getLongPreference("last_cancel_all_time_ms"));
            dao.setLongPreference(new PreferenceEntry("last_cancel_all_time_ms", 42L));
            assertEquals(Long.valueOf(42), dao.getLongPreference("last_cancel_all_time_ms"));
            // Writing null for the key makes it read as null again, the same as a key that was
            // never set.
            dao.setLongPreference(new PreferenceEntry("last_cancel_all_time_ms", null));
            assertNull(dao.getLongPreference("last_cancel_all_time_ms"));
            return null;
        }).get();
        // The database is closed only after the task has finished with it.
        db.close();
    }

    @Test
    public void registryAnswersPerToolTypeAndSetsEachSlotOnce() {
        // The constructor's value is the answer for every tool type that has no entry of its own.
        PreferenceDao registry = new PreferenceDao("fallback");
        registry.setElement(MotionEvent.TOOL_TYPE_STYLUS, "stylus");
        assertEquals("stylus", registry.getValueForToolType(event(MotionEvent.TOOL_TYPE_STYLUS)));
        // A finger event has no entry, so the fallback comes back.
        assertEquals("fallback", registry.getValueForToolType(event(MotionEvent.TOOL_TYPE_FINGER)));
        // A slot that is already set cannot be set again; the attempt throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> registry.setElement(MotionEvent.TOOL_TYPE_STYLUS, "again"));
        // Tool type 5 is outside the slots the registry accepts, so it throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> registry.setElement(5, "none"));
    }

    /**
     * Builds a one-pointer ACTION_DOWN event at time 0 whose only pointer carries the given tool
     * type, which is what the registry answers by.
     */
    private static MotionEvent event(int toolType) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = toolType;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords()}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void insetsListenerHandsACopyOfTheRelativePadding() {
        RelativePadding padding = new RelativePadding(1, 2, 3, 4);
        List<RelativePadding> seen = new ArrayList<>();
        // The applier records the padding it is handed and then raises its top by 10, which shows
        // whether changes reach the caller's object or a later call.
        InsetsApplier applier = new InsetsApplier() {
            @Override
            public WindowInsetsCompat apply(View view, WindowInsetsCompat insets, RelativePadding initialPadding) {
                seen.add(initialPadding);
                initialPadding.top += 10;
                return insets;
            }
        };
        PreferenceDao listener = new PreferenceDao(applier, padding);
        View view = new View(RuntimeEnvironment.getApplication());
        // Null insets are enough here, since the applier hands them straight back.
        listener.onApplyWindowInsets(view, null);
        listener.onApplyWindowInsets(view, null);
        // The applier gets a copy, not the padding given to the constructor.
        assertNotSame(padding, seen.get(0));
        // Each call makes a fresh copy from the original, so the second copy starts at top 2 and
        // the applier makes it 12; a copy shared across calls would read 2 + 10 + 10 = 22.
        assertEquals(12, seen.get(1).top);
        // The original keeps its top of 2 after both calls.
        assertEquals(2, padding.top);
    }

    @Test
    public void postsTheFontResultOrTheFailureToTheTarget() {
        List<Object> results = new ArrayList<>();
        TypefaceTarget target = new TypefaceTarget() {
            @Override
            public void applyTypeface(Typeface typeface) {
                results.add(typeface);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                results.add(reason);
            }
        };
        // The target is wrapped in a CompatDelegate, and results go through a Handler on the main
        // looper.
        PreferenceDao callback = new PreferenceDao(new CompatDelegate(target), new Handler(Looper.getMainLooper()));
        // Result 0 with a typeface goes to applyTypeface, and -3 with no typeface goes to
        // onFontRetrievalFailed with -3.
        callback.postResult(new Outcome(0, Typeface.MONOSPACE));
        callback.postResult(new Outcome(-3, null));
        // Both results were only posted, so nothing has reached the target yet.
        assertEquals(0, results.size());
        // Runs the queued tasks in posting order, so the typeface arrives before the failure code.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(Typeface.MONOSPACE, -3), results);
    }

    @Test
    public void convertsPartialPointsToExtendedCoordinates() {
        PreferenceDao neutral = new PreferenceDao(Defaults.template);
        // first and second are untyped, so each is cast to what this constructor stores: a
        // ProjectivePoint and a long array.
        ProjectivePoint p = (ProjectivePoint) neutral.first;
        // Built from Defaults.template, the point comes out as X 0, Y 1, Z 1 and T 0.
        assertEquals(0, p.x[0]);
        assertEquals(1, p.y[0]);
        assertEquals(1, p.z[0]);
        assertEquals(0, ((long[]) neutral.second)[0]);

        // (X, Y, Z, T) = (x t, y z, z t, x y)
        WorkTracker partial = new WorkTracker(6);
        // The coordinates of the partial point are set by hand before it is converted.
        ProjectivePoint q = (ProjectivePoint) partial.first;
        q.x[0] = 2;
        q.y[0] = 3;
        q.z[0] = 5;
        ((long[]) partial.second)[0] = 7;
        PreferenceDao point = new PreferenceDao(partial);
        ProjectivePoint r = (ProjectivePoint) point.first;
        // With x = 2, y = 3, z = 5 and t = 7: X = 2·7 = 14, Y = 3·5 = 15, Z = 5·7 = 35 and T = 2·3
        // = 6.
        assertEquals(List.of(14L, 15L, 35L, 6L), List.of(r.x[0], r.y[0], r.z[0], ((long[]) point.second)[0]));
    }
}
