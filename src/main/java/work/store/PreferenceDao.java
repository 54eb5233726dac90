package work.store;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.DispatchRunnable;
import androidx.work.impl.WorkDatabase;

import database.DatabaseSession;
import database.EntityInsertionAdapter;
import database.SqlStatement;

import loading.Callback;
import loading.Outcome;

import insets.OnApplyWindowInsetsListener;
import insets.WindowInsetsCompat;

import points.ProjectivePoint;

import quic.connection.EncodedFrame;
import quic.connection.HandshakeErrorSupplier;
import quic.connection.SendRequest;
import quic.connection.SwitchFunction;

import runtime.Field25519;

import padding.InsetsApplier;
import padding.RelativePadding;

import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Holds two values whose meaning depends on the constructor used: preference storage in a
 * database, queued handlers, window insets handling, values per tool type or posted results.
 */
public final class PreferenceDao implements OnApplyWindowInsetsListener {

    /** The first held value, e.g. the database or the queued handlers. */
    public final Object first;

    /** The second held value, e.g. the insertion adapter or the handler results are posted to. */
    public Object second;

    /**
     * Kind 8 holds two concurrent deques, the handlers queued by enqueue and the arrays taken by
     * pollArray. Any other kind except 6 holds two Rects.
     */
    public PreferenceDao(int kind) {
        if (kind == 6) {
            first = new ProjectivePoint();
            second = new long[10];
        } else if (kind == 8) {
            first = new ConcurrentLinkedDeque<>();
            second = new ConcurrentLinkedDeque<>();
        } else {
            first = new Rect();
            second = new Rect();
        }
    }

    /**
     * Starts as kind 6 so that multiplyInto finds a ProjectivePoint and a long[] to write into.
     */
    public PreferenceDao(WorkTracker source) {
        this(6);
        multiplyInto(source, this);
    }

    public PreferenceDao(WorkDatabase db) {
        this.first = db;
        second = new EntityAdapter(this, db, 1);
    }

    public PreferenceDao(Object fallback) {
        // Five null slots, one per tool type index 0 to 4. Arrays.asList is fixed-size, so set
        // works but add and remove throw.
        first = Arrays.asList(new Object[]{null, null, null, null, null});
        this.second = fallback;
    }

    public PreferenceDao(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /** Fills {@code target} with products of the coordinates held by {@code source}. */
    public static void multiplyInto(WorkTracker source, PreferenceDao target) {
        // target and source must each hold a ProjectivePoint and a long[], or the casts fail.
        long[] targetX = ((ProjectivePoint) target.first).x;
        ProjectivePoint point = (ProjectivePoint) source.first;
        long[] t = (long[]) source.second;
        Field25519.multiply(targetX, point.x, t);
        ProjectivePoint targetPoint = (ProjectivePoint) target.first;
        Field25519.multiply(targetPoint.y, point.y, point.z);
        Field25519.multiply(targetPoint.z, point.z, t);
        Field25519.multiply((long[]) target.second, point.x, point.y);
    }

    public void enqueue(
            int numBytes,
            Consumer lossCallback,
            Consumer ackCallback,
            Function frameSupplier) {
        ((Deque) first).addLast(new SendRequest(numBytes, lossCallback, ackCallback, frameSupplier));
    }

    public void schedule(int numBytes, Consumer lossCallback, Consumer ackCallback, Function frameSupplier) {
        enqueue(numBytes, lossCallback, ackCallback, frameSupplier);
    }

    public void schedule(EncodedFrame frame, Consumer lossCallback, Consumer ackCallback) {
        enqueueWithSize(frame, lossCallback, ackCallback);
    }

    public EncodedFrame[] pollPriority() {
        return pollArray();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(
            View view, WindowInsetsCompat insets) {
        // Each call passes a new RelativePadding built from the held one, never the held instance
        // itself.
        return ((InsetsApplier) first).apply(
                view, insets, new RelativePadding((RelativePadding) second));
    }

    public void enqueueWithSize(
            EncodedFrame data,
            Consumer lossCallback,
            Consumer ackCallback) {
        ((Deque) first).addLast(
                new SendRequest(
                        data.payload.length,
                        lossCallback,
                        ackCallback,
                        new
                                SwitchFunction(1, data)));
    }

    public Object getValueForToolType(MotionEvent motionEvent) {
        // Only the first pointer's tool type is used. A tool type above 4 throws, and an unset
        // slot returns second.
        final Object value = ((List) first).get(motionEvent.getToolType(0));
        return (value == null) ? second : value;
    }

    public Long getLongPreference(String key) {
        SqlStatement statement =
                SqlStatement.acquire("SELECT long_value FROM Preference where `key`=?", 1);
        statement.bindString(key, 1);
        DatabaseSession db = (DatabaseSession) first;
        db.ensureOpen();
        Cursor cursor = DbUtils.query(db, statement);
        try {
            // Returns null both when no row exists and when the stored value is SQL NULL.
            return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    public EncodedFrame[] pollArray() {

        // pollFirst returns null on an empty deque.
        EncodedFrame[] msg = (EncodedFrame[]) ((Deque) second).pollFirst();

        // From API 30 on, an empty deque yields the supplier's array, which must be non-null.
        // Below API 30 it yields a one-element array holding EncodedFrame.EMPTY.
        if (Build.VERSION.SDK_INT >= 30) {
            Supplier obj = new HandshakeErrorSupplier(1);
            if (msg == null) {
                msg = (EncodedFrame[]) obj.get();
                Objects.requireNonNull(msg, "supplier.get()");
            }

            return msg;
        } else if (msg != null) return msg;

        else return new EncodedFrame[] { EncodedFrame.EMPTY };
    }

    public void setLongPreference(PreferenceEntry preference) {
        DatabaseSession db = (DatabaseSession) first;
        db.ensureOpen();
        db.beginTransaction();
        // setTransactionSuccessful is reached only if the insert returns normally. An exception
        // goes straight to endTransaction.
        try {
            ((EntityInsertionAdapter) second).insert(preference);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void postResult(Outcome parsedResult) {
        int status = parsedResult.status;
        Object callback = first;
        // Status 0 posts the result. Any other status posts the status code instead.
        if (status == 0) {
            ((Handler) second).post(new Callback(this, callback, parsedResult.result, 0));
        } else {
            ((Handler) second).post(new DispatchRunnable(this, callback, status, 3));
        }
    }

    /** Sets the item at the specified index. */
    public void setElement(int index, Object element) {
        // The index must be 0 to 4, and each slot can be set only once. A second set on the same
        // index fails the state check.
        DbUtils.checkArgument(index >= 0 && index <= 4);
        DbUtils.checkState(null, ((List) first).get(index) == null);
        ((List) first).set(index, element);
    }

}
