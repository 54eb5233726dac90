/*
 * Wraps one of many unrelated objects in a single adapter class and routes each interface method
 * to it. The kind field, fixed by the constructor, records what delegate holds, and each method
 * casts delegate to the type it expects. Several methods branch on kind, but most assume the
 * instance was built with the matching constructor, so calling one on the wrong kind fails with a
 * ClassCastException. The ByteBuffer-backed kind adds big-endian read helpers. The menu methods
 * forward popup and presenter events to their registered callbacks, and the insets methods update
 * layouts when window insets change.
 */
package app.dispatch;

import android.content.ClipData;
import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputContentInfo;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.MenuItemHoverListener;
import androidx.appcompat.widget.MenuViewItemClickListener;
import androidx.appcompat.widget.OnPageChangeListener;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;

import accessibility.ViewCommand;
import insets.OnApplyWindowInsetsListener;
import insets.WindowInsetsCompat;
import common.ValueSource;
import coordinator.ChildLayoutParams;
import dismiss.DismissListener;
import loading.TypefaceTarget;
import inputcontent.InputContentImpl;
import menu.CascadingPopup;
import menu.HoverRunnable;
import menu.MenuBuilder;
import menu.MenuCallback;
import menu.MenuEntry;
import menu.PopupInfo;
import menu.PresenterCallback;
import menu.SubMenuModel;
import padding.InsetsApplier;
import padding.RelativePadding;
import profile.DiagnosticsCallback;
import shared.Statics;
import textview.TextViewHelper;
import viewcompat.ContentPayload;
import viewcompat.InsetsBuilderApi30;
import viewcompat.InsetsBuilderLegacy;
import viewcompat.InsetsControllerApi30;
import viewcompat.InsetsControllerLegacy;
import viewcompat.InsetsImpl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class CompatDelegate implements MenuItemHoverListener, PresenterCallback, MenuCallback, OnPageChangeListener, OnApplyWindowInsetsListener, ContentPayload, InputContentImpl, DiagnosticsCallback, ViewCommand, InsetsApplier {
    /**
     * Held object; its runtime type depends on kind and is not checked again when methods cast it.
     */
    public Object delegate;
    // kind selects which wrapped object and behaviour this instance has
    public final int kind;

    /**
     * Wraps a buffer for sequential reads and switches it to big-endian, so the read helpers take
     * the most significant byte first; the order change is made on the caller's buffer object
     * itself.
     */
    public CompatDelegate(ByteBuffer buffer) {
        kind = 21;
        this.delegate = buffer;
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    public CompatDelegate(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Rejects null at construction with NullPointerException, so the ContentInfo getters never see
     * a null delegate.
     */
    public CompatDelegate(ContentInfo info) {
        kind = 11;
        Objects.requireNonNull(info);
        this.delegate = info;
    }

    /**
     * Always uses the API 30 controller, since the platform WindowInsetsController type exists
     * only from that level.
     */
    public CompatDelegate(WindowInsetsController controller) {
        kind = 13;
        this.delegate = new InsetsControllerApi30(controller);
    }

    public CompatDelegate(ValueSource source) {
        kind = 24;
        this.delegate = source;
    }

    /**
     * The cast throws ClassCastException at construction if the argument is not a platform
     * InputContentInfo. Java picks the more specific constructors, such as those for ByteBuffer,
     * View or TextView, at compile time, so this one is chosen only when no closer match exists.
     */
    public CompatDelegate(Object inputContentInfo) {
        kind = 15;
        this.delegate = (InputContentInfo) inputContentInfo;
    }

    /**
     * Reads the next four bytes as a signed int and masks it into 0..4294967295; bytes FF FF FF FE
     * give getInt -2, which becomes 4294967294. It advances the position by four and throws
     * BufferUnderflowException if fewer bytes remain.
     */
    public final long readUnsignedInt() {
        return ((long) ((ByteBuffer) this.delegate).getInt()) & 0xFFFFFFFFL;
    }

    /**
     * Moves the read position by offset bytes, backwards when offset is negative; Buffer.position
     * throws IllegalArgumentException if the result is negative or past the limit.
     */
    public final void skip(int offset) {
        ((Buffer) (ByteBuffer) this.delegate).position(((ByteBuffer) this.delegate).position() + offset);
    }

    /**
     * Fails fast with its own message before the helper is built around the view.
     */
    public CompatDelegate(TextView delegate) {
        kind = 22;
        if (delegate == null) {
            throw new NullPointerException("textView cannot be null");
        }
        this.delegate = new TextViewHelper(delegate);
    }

    public CompatDelegate(TypefaceTarget delegate) {
        kind = 8;
        this.delegate = delegate;
    }

    /**
     * Chooses the controller by the running SDK level: level 30 and above uses the platform-backed
     * one, and older levels use the legacy one.
     */
    public CompatDelegate(View view) {
        this.kind = 13;

        if (Build.VERSION.SDK_INT >= 30) {
            this.delegate = new InsetsControllerApi30(view);
        } else {
            this.delegate = new InsetsControllerLegacy(view);
        }
    }

    /**
     * Derives the delegate from kind alone: 9 gets an empty ConcurrentHashMap, 14 an insets
     * builder chosen by SDK level, 25 the Long class object, and every other kind an empty
     * ArrayDeque.
     */
    public CompatDelegate(int kind) {
        this.kind = kind;
        if (kind != 9) {
            if (kind != 14) {
                if (kind != 25) {
                    this.delegate = new ArrayDeque();
                } else {
                    this.delegate = Long.class;
                }
            } else {
                this.delegate = Build.VERSION.SDK_INT >= 30 ? new InsetsBuilderApi30() : new InsetsBuilderLegacy();
            }
        } else {
            this.delegate = new ConcurrentHashMap();
        }
    }

    /**
     * When a submenu closes, its root menu is also closed with false. The event is then forwarded
     * to the presenter's i callback; if none is set, the event stops here.
     */
    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (menu instanceof SubMenuModel) {
            menu.getRootMenu().close(false);
        }
        PresenterCallback callback = ((androidx.appcompat.widget.ActionMenuPresenter) this.delegate).i;
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    /**
     * Kind 7 handles insets for a CoordinatorLayout, and any other kind treats delegate as an
     * AppBarLayout. Both return the insets unchanged so dispatch continues, and both skip all work
     * when the stored insets already equal the new ones.
     */
    @Override
    public final WindowInsetsCompat onApplyInsets(View v, WindowInsetsCompat insets) {
        switch (this.kind) {
            case 7: {
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.delegate;
                if (!Objects.equals(coordinatorLayout.r, insets)) {
                    coordinatorLayout.r = insets;
                    // A positive top inset means the status bar area behind the layout is drawn.
                    boolean drawStatusBarBackground = insets.topInset() > 0;
                    coordinatorLayout.s = drawStatusBarBackground;
                    // Drawing is turned off only when there is neither a status bar background nor
                    // a view background, which lets the view skip onDraw.
                    coordinatorLayout.setWillNotDraw(!drawStatusBarBackground && coordinatorLayout.getBackground() == null);
                    InsetsImpl impl = insets.impl;
                    if (!impl.isConsumed()) {
                        int childCount = coordinatorLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = coordinatorLayout.getChildAt(i);
                            if (child.getFitsSystemWindows()
                                    && ((ChildLayoutParams) child.getLayoutParams()).behavior != null
                                    && impl.isConsumed()) {
                                break;
                            }
                        }
                    }
                    // Layout is requested once per change so that children are measured again
                    // against the new insets.
                    coordinatorLayout.requestLayout();
                }
                return insets;
            }
            default: {
                AppBarLayout appBarLayout = (AppBarLayout) this.delegate;
                WindowInsetsCompat newInsets;
                // A layout that does not fit system windows stores null, so its inset state
                // ignores the window.
                if (appBarLayout.getFitsSystemWindows()) {
                    newInsets = insets;
                } else {
                    newInsets = null;
                }

                if (!Objects.equals(appBarLayout.k, newInsets)) {
                    appBarLayout.k = newInsets;
                    // The view draws only when y_3 is non-null and the top inset is positive;
                    // otherwise it is marked as not drawing.
                    appBarLayout.setWillNotDraw(!(appBarLayout.y_3 != null && appBarLayout.getTopInset() > 0));
                    appBarLayout.requestLayout();
                }
                return insets;
            }
        }
    }

    /**
     * Forwards menu mode changes to the ActionMenuView's z listener; nothing happens while none is
     * set.
     */
    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
        MenuCallback listener = ((ActionMenuView) this.delegate).z;
        if (listener != null) {
            listener.onMenuModeChange(menu);
        }
    }

    /**
     * Adds the system insets to the view's starting padding and applies the result as relative
     * padding, swapping left and right for right-to-left layouts. Example: LTR with insets left
     * 10, right 20, bottom 30 and padding start 5, end 0, bottom 4 gives start 15, end 20, bottom
     * 34; in RTL, start becomes 25 and end 10. Top stays as passed. initialPadding is changed in
     * place, so reusing the same object adds the insets again.
     */
    @Override
    public final WindowInsetsCompat applyWithPadding(View view, WindowInsetsCompat insets, RelativePadding initialPadding) {
        int left;
        int right;
        boolean isRtl = true;
        initialPadding.bottom = initialPadding.bottom + insets.bottomInset();
        if (view.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
            isRtl = false;
        }

        left = insets.leftInset();
        int rightInset = insets.rightInset();
        if (isRtl) {
            left = rightInset;
        }
        initialPadding.start = initialPadding.start + left;
        right = insets.leftInset();
        rightInset = insets.rightInset();
        if (!isRtl) {
            right = rightInset;
        }
        initialPadding.end = initialPadding.end + right;
        view.setPaddingRelative(initialPadding.start, initialPadding.top, initialPadding.end, initialPadding.bottom);
        return insets;
    }

    /**
     * Kind 15 calls the wrapped platform InputContentInfo directly, and other kinds pass through
     * to another InputContentImpl held in delegate. getContentUri, getDescription and getLinkUri
     * follow the same split.
     */
    @Override
    public final void requestPermission() {
        if (this.kind != 15) {
            ((InputContentImpl) this.delegate).requestPermission();
        } else {
            ((InputContentInfo) this.delegate).requestPermission();
        }
    }

    /**
     * Valid only for kind 11, where delegate is a platform ContentInfo; getSource, getFlags and
     * getWrapped rely on the same.
     */
    @Override
    public final ClipData getClip() {
        return ((ContentInfo) this.delegate).getClip();
    }

    /**
     * Dismisses child at once, without animation, when the behaviour's w check accepts it, and
     * returns true to report the action as handled; otherwise returns false and changes nothing.
     */
    @Override
    public final boolean perform(View child) {
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.delegate;
        if (behavior.w(child)) {
            boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

            int direction = behavior.e;
            // Direction 0 in RTL or 1 in LTR slides the child left; any other direction value
            // slides it right.
            boolean dismissToLeft = (direction == 0 && isRtl) || (direction == 1 && !isRtl);

            // Offsetting by the full width moves the child entirely beside its old bounds; for
            // example, width 300 with direction 1 in LTR gives an offset of -300.
            int distance = child.getWidth();
            if (dismissToLeft) {
                distance = -distance;
            }

            child.offsetLeftAndRight(distance);
            child.setAlpha(0f);
            // The b listener is told only after the view is already moved and transparent.
            DismissListener listener = behavior.b;
            if (listener != null) {
                listener.onDismiss(child);
            }
            return true;
        }

        return false;
    }

    @Override
    public final ContentInfo getWrapped() {
        return (ContentInfo) this.delegate;
    }

    @Override
    public void o(int i) {
    }

    @Override
    public void p(int i) {
    }

    /**
     * Returns false without recording anything when subMenu is the presenter's g menu. Otherwise
     * it stores the submenu item's id in C before asking the callback; the cast to SubMenuModel
     * throws if another menu type arrives.
     */
    @Override
    public final boolean onOpenSubMenu(MenuBuilder subMenu) {
        androidx.appcompat.widget.ActionMenuPresenter presenter = (androidx.appcompat.widget.ActionMenuPresenter) this.delegate;
        if (subMenu == presenter.g) {
            return false;
        }

        presenter.C = ((SubMenuModel) subMenu).item.id;
        PresenterCallback callback = presenter.i;
        return callback != null && callback.onOpenSubMenu(subMenu);
    }

    @Override
    public final Object getInputContentInfo() {
        return (InputContentInfo) this.delegate;
    }

    @Override
    public final Uri getContentUri() {
        return this.kind != 15 ? ((InputContentImpl) this.delegate).getContentUri() : ((InputContentInfo) this.delegate).getContentUri();
    }

    /**
     * The toolbar's K handler gets the item first, and the toolbar's M listener only after that. M
     * is cast to MenuCallbackAdapter and forwards to the window callback as an options-panel
     * selection. Returns false when the view has no E listener or neither handler accepts the
     * item.
     */
    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        ActionMenuView.OnMenuItemClickListener callback = ((ActionMenuView) this.delegate).E;
        boolean handled = false;
        if (callback != null) {
            Toolbar toolbar = ((MenuViewItemClickListener) callback).e;
            boolean selected;
            if (toolbar.K.handleMenuItem(item)) {
                selected = true;
            } else {
                Toolbar.OnMenuItemClickListener listener = toolbar.M;
                selected = listener != null ? ((MenuCallbackAdapter) listener).owner.windowCallback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item) : false;
            }
            if (selected) {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public final int getSource() {
        return ((ContentInfo) this.delegate).getSource();
    }

    /**
     * Cancels every pending hover callback posted with this menu as its token, such as the delayed
     * one that n schedules.
     */
    @Override
    public final void s(MenuBuilder menu, MenuItem item) {
        Handler handler = ((CascadingPopup) this.delegate).handler;
        handler.removeCallbacksAndMessages(menu);
    }

    @Override
    public final ClipDescription getDescription() {
        if (this.kind != 15) {
            return ((InputContentImpl) this.delegate).getDescription();
        }

        return ((InputContentInfo) this.delegate).getDescription();
    }

    /**
     * Only kind 11 prints the wrapped ContentInfo; other kinds keep Object's default text.
     */
    @Override
    public String toString() {
        if (this.kind != 11) {
            return super.toString();
        }
        return "ContentInfoCompat{" + ((ContentInfo) this.delegate) + "}";
    }

    @Override
    public final Uri getLinkUri() {
        if (this.kind != 15) {
            return ((InputContentImpl) this.delegate).getLinkUri();
        }
        return ((InputContentInfo) this.delegate).getLinkUri();
    }

    @Override
    public final int getFlags() {
        return ((ContentInfo) this.delegate).getFlags();
    }

    @Override
    public void u(int id, float percentCompleted) {
    }

    /**
     * Reports the result to the shared diagnostics callback first, then sets it as the broadcast
     * receiver's result code.
     */
    @Override
    public final void onResult(int code, Object data) {
        Statics.diagnostics.onResult(code, data);
        ((ProfileInstallReceiver) this.delegate).setResultCode(code);
    }

    @Override
    public final void onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Clears every pending message on the popup handler, then finds menu among the showing popups.
     * It schedules a HoverRunnable 200 ms later for the popup after that one, or for null when
     * menu is the last. The runnable is posted with menu as its token so s can cancel it; if menu
     * is not showing, nothing is posted.
     */
    @Override
    public final void n(MenuBuilder menu, MenuEntry item) {
        Handler handler = ((CascadingPopup) this.delegate).handler;
        handler.removeCallbacksAndMessages(null);
        int size = ((CascadingPopup) this.delegate).showingMenus.size();
        for (int index = 0; index < size; index++) {
            if (menu == ((PopupInfo) ((CascadingPopup) this.delegate).showingMenus.get(index)).menu) {
                int nextIndex = index + 1;
                PopupInfo nextInfo;
                if (nextIndex < ((CascadingPopup) this.delegate).showingMenus.size()) {
                    nextInfo = (PopupInfo) ((CascadingPopup) this.delegate).showingMenus.get(nextIndex);
                } else {
                    nextInfo = null;
                }

                HoverRunnable hoverRunnable = new HoverRunnable(this, nextInfo, item, menu, 0);
                long time = SystemClock.uptimeMillis();
                CascadingPopup popup = (CascadingPopup) this.delegate;
                // postAtTime counts on the uptime clock, which matches the
                // SystemClock.uptimeMillis reading above.
                popup.handler.postAtTime(hoverRunnable, menu, time + 200);
                break;
            }
        }

    }

}
