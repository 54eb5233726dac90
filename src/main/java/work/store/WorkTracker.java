package work.store;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import coroutine.context.Defaults;

import database.DatabaseSession;
import database.SqlStatement;

import collections.Lists;

import app.styles.Styleables;

import points.ProjectivePoint;

import runtime.StartStopToken;

import emoji.EmojiHelper;

import processing.EmojiProcessor;

import util.Checks;

import sizing.MetricsDelegate;
import sizing.ViewMetrics;

import recycler.RecyclerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds two values whose meaning depends on the constructor used: running work keyed by its
 * {@link WorkGenerationalId}, dependency queries, emoji support for an {@link EditText}, the
 * sizes of an {@link ExtendedFloatingActionButton}, or gradient colors and their positions.
 */
public final class WorkTracker implements ViewMetrics {

    /** The first held value, e.g. the lock guarding the running work. */
    public final Object first;

    /** The second held value, e.g. the running work keyed by id. */
    public final Object second;

    /**
     * Arrays.copyOf gives exactly ten longs, padding with zeros if the template array is shorter
     * and truncating if longer.
     */
    public WorkTracker() {
        WorkTracker template = Defaults.template;
        first = new ProjectivePoint((ProjectivePoint) template.first);
        second = Arrays.copyOf((long[]) template.second, 10);
    }

    /**
     * Kind 6 holds an empty ProjectivePoint and ten zero longs, and kind 8 holds two counters starting at 1
     * and 0. Any other kind holds a lock object and an insertion-ordered map, which the
     * running-work methods below require.
     */
    public WorkTracker(int kind) {
        if (kind == 6) {
            first = new ProjectivePoint();
            second = new long[10];
        } else if (kind == 8) {
            first = new AtomicInteger(1);
            second = new AtomicInteger(0);
        } else {
            first = new Object();
            second = new LinkedHashMap<>();
        }
    }

    /**
     * Two colors are spread over the full range, with stops at 0 and 1.
     */
    public WorkTracker(int startColor, int endColor) {
        first = new int[]{startColor, endColor};
        second = new float[]{0.0F, 1.0F};
    }

    /**
     * Three colors are spread evenly, with the center color at 0.5.
     */
    public WorkTracker(int startColor, int centerColor, int endColor) {
        first = new int[]{startColor, centerColor, endColor};
        second = new float[]{0.0F, 0.5F, 1.0F};
    }

    public WorkTracker(EditText view) {
        this.first = view;
        second = new EmojiHelper(view);
    }

    public WorkTracker(RecyclerView recyclerView, RecyclerHelper helper) {
        DbUtils.checkArgument(recyclerView != null);
        this.first = recyclerView;
        this.second = helper;
    }

    public WorkTracker(
            ExtendedFloatingActionButton view,
            MetricsDelegate fallbackViewMetrics) {
        second = view;
        first = fallbackViewMetrics;
    }

    public WorkTracker(DatabaseSession db) {
        this.first = db;
        second = new EntityAdapter(this, db, 0);
    }

    public WorkTracker(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Both lists must hold at least colors.size() items of Integer and Float. A shorter positions
     * list throws IndexOutOfBoundsException, and a null element throws on unboxing.
     */
    public WorkTracker(ArrayList colors, ArrayList positions) {
        int size = colors.size();
        first = new int[size];
        second = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) first)[i] = (Integer) colors.get(i);
            ((float[]) second)[i] = (Float) positions.get(i);
        }
    }

    /**
     * Only valid for the button constructor. Any other instance fails the cast.
     */
    @Override
    public int getAvailableWidth() {
        ExtendedFloatingActionButton view = (ExtendedFloatingActionButton) second;
        // Unless the parent wraps its content, use the parent's width less its padding and the
        // button's horizontal margins.
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            ViewGroup.LayoutParams params = parent.getLayoutParams();

            // Example: a parent 400 wide with padding 16 + 16 and button margins 8 + 8 gives 400 -
            // 48 = 352.
            if (params == null || params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                int availableWidth = 0;

                availableWidth += parent.getPaddingLeft() + parent.getPaddingRight();

                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginParams =
                            (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                    if (marginParams != null) {
                        availableWidth += marginParams.leftMargin + marginParams.rightMargin;
                    }
                }

                return parent.getWidth() - availableWidth;
            }
        }

        // A parent that is missing, not a View, or wraps its width falls back to the given
        // metrics.
        return ((ViewMetrics) first).getAvailableWidth();
    }

    @Override
    public int getAvailableHeight() {
        ExtendedFloatingActionButton view = (ExtendedFloatingActionButton) second;
        int height = view.L;

        // If our FAB is set to MATCH_PARENT, take the height from the parent unless it wraps its
        // content.
        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            if (view.getParent() instanceof View) {
                View parent = (View) view.getParent();
                ViewGroup.LayoutParams params = parent.getLayoutParams();

                if (params == null || params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    int availableHeight = 0;

                    availableHeight += parent.getPaddingTop() + parent.getPaddingBottom();

                    if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginParams =
                                (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                        if (marginParams != null) {
                            availableHeight += marginParams.topMargin + marginParams.bottomMargin;
                        }
                    }

                    return parent.getHeight() - availableHeight;
                }
            }
        } else if (height != 0 && height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Our FAB has a fixed height so we can use that
            return height;
        }

        // A height of 0 or WRAP_CONTENT, or a MATCH_PARENT height whose parent cannot supply one,
        // uses the fallback metrics.
        return ((ViewMetrics) first).getAvailableHeight();
    }

    @Override
    public int getCollapsedWidth() {
        return ((ExtendedFloatingActionButton) second).E;
    }

    @Override
    public int getCollapsedHeight() {
        return ((ExtendedFloatingActionButton) second).D;
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams() {
        ExtendedFloatingActionButton view = (ExtendedFloatingActionButton) second;
        // An L of 0 means no fixed height, so the params wrap content.
        int height = view.L == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : view.L;
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    /**
     * Checks if work is running for the given id.
     *
     * @param id The {@link WorkGenerationalId} associated with {@link StartStopToken}.
     * @return {@code true}, if work is running for the id, {@code false} otherwise.
     */
    public boolean hasWorkGenerationalId(WorkGenerationalId id) {
        // All running-work methods lock on first, so every read and write of the map is
        // serialized.
        synchronized (first) {
            return ((Map) second).containsKey(id);
        }
    }

    /**
     * Gets the ids of the work that depends on the given prerequisite.
     *
     * @param prerequisiteId The prerequisite work id.
     * @return The dependent work ids.
     */
    public ArrayList getDependentWorkIds(String prerequisiteId) {
        SqlStatement statement =
                SqlStatement.acquire("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?", 1);
        statement.bindString(prerequisiteId, 1);
        DatabaseSession db = (DatabaseSession) first;
        db.ensureOpen();
        // The cursor and the statement are both released in the finally block, even if reading
        // fails.
        Cursor cursor = DbUtils.query(db, statement);
        ArrayList list;
        try {
            // No matching rows gives an empty list, never null.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
            statement.release();
        }
        return list;
    }

    public KeyListener getKeyListener(KeyListener keyListener) {
        if (keyListener instanceof NumberKeyListener) {
            // Don't mess with keys that are already number key listeners.
            return keyListener;
        }
        return ((EmojiProcessor) ((EmojiHelper) second).processor).filterKeyListener(
                keyListener);
    }

    public void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        final Context context = ((EditText) first).getContext();
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, Styleables.appCompatTextViewAttrs, defStyleAttr, 0);

        boolean isEnabled = true;
        try {
            // The processor stays enabled when the attribute is absent, as it is from the emptied
            // table. The typed array is recycled before the processor is updated, even if reading
            // throws.
            if (typedArray.length() > 14 && typedArray.hasValue(14)) {
                isEnabled = typedArray.getBoolean(14, true);
            }
        } finally {
            typedArray.recycle();
        }
        ((EmojiProcessor) ((EmojiHelper) second).processor).setEnabled(isEnabled);
    }

    public InputConnection onCreateInputConnection(InputConnection inputConnection,
            EditorInfo editorInfo) {
      EmojiHelper emojiEditTextHelper = (EmojiHelper) second;
      // A null connection is returned as null without calling the processor.
      if (inputConnection == null) {
          return null;
      }
      return ((EmojiProcessor) emojiEditTextHelper.processor).onCreateInputConnection(inputConnection,
          editorInfo);
    }

    /**
     * Removes and returns all running work associated with the {@code workSpecId}.
     *
     * This method may return an empty list if there is no {@link StartStopToken} found for a given
     * {@code workSpecId}
     *
     * @param workSpecId The {@code workSpecId} to choose by.
     * @return List of {@link StartStopToken}s.
     */
    public List<StartStopToken> removeAllByWorkSpecId(
            String workSpecId) {
        Checks.notNull(workSpecId, "workSpecId");
        synchronized (first) {
            Map<WorkGenerationalId, StartStopToken> running = (Map<WorkGenerationalId, StartStopToken>) second;
            Map<WorkGenerationalId, StartStopToken> tokensByGenerationId =
                    new LinkedHashMap<>();
            // Matches are collected first and removed afterwards, because removing from running
            // while iterating its entries would throw ConcurrentModificationException.
            for (Map.Entry<WorkGenerationalId, StartStopToken> entry : running.entrySet()) {
                WorkGenerationalId id = entry.getKey();
                if (Checks.equal(id.workSpecId, workSpecId)) {
                    tokensByGenerationId.put(entry.getKey(), entry.getValue());
                }
            }

            for (WorkGenerationalId id : tokensByGenerationId.keySet()) {
                running.remove(id);
            }

            // The tasks come back in the map's insertion order. The list is empty when nothing
            // matched.
            return Lists.toList(tokensByGenerationId.values());
        }
    }

    /**
     * Removes the {@link StartStopToken} from the tracker.
     *
     * @param id The {@link WorkGenerationalId} associated with {@link StartStopToken}.
     * @return  {@link StartStopToken} if one existed, {@code null} otherwise.
     */
    public StartStopToken remove(WorkGenerationalId id) {
        Checks.notNull(id, "id");
        synchronized (first) {
            return (StartStopToken) ((Map) second).remove(id);
        }
    }

    /** @return A {@link StartStopToken} for the id, created if there was none. */
    public StartStopToken getOrCreate(
            WorkGenerationalId id) {
        synchronized (first) {
            Map running = (Map) second;
            // The lookup and the insert happen under one lock, so concurrent callers for the same
            // id get the same task.
            Object state = running.get(id);
            if (state == null) {
                state = new StartStopToken(id);
                running.put(id, state);
            }
            return (StartStopToken) state;
        }
    }
}
