/*
 * Watches an activity for inactivity and calls a listener once per idle stretch. start wraps the
 * window callback to observe touch-down events. It also registers with SocialChatPeerKeyboardRelay
 * under the group id to receive the peer's keyboard state, and starts a one-second tick on the
 * main looper. Each tick fires only if the activity is alive, neither keyboard is visible,
 * timeouts are not suppressed, and idleTimeoutMs has passed since the last touch or reset. After
 * firing, a flag blocks repeats until a reset clears it. stop undoes the wrapping and registration
 * and allows another start, while release leaves the timer inert for good.
 */
package ai.enjoy.business.chat.autopilot;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 会话内无动作计时：本人与对端键盘均收起
 * （对端状态由 {@link SocialChatPeerKeyboardRelay} 转发），
 * 且 {@link #idleTimeoutMs} 内无触屏按下时回调监听器。
 */
public class SocialChatIdleAutopilotTimer {

    /** 无触屏超时：默认 1 分钟 */
    private static final long DEFAULT_IDLE_TIMEOUT_MS = 60_000L;
    /** 检测周期 */
    private static final long TICK_INTERVAL_MS = 1000L;

    /**
     * Invoked on the main thread from the tick, at most once per idle stretch.
     */
    public interface OnSocialChatIdleTimeoutListener {
        void onSocialChatIdleTimeout();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so the timer does not keep a closed activity alive; cleared on every stop.
     */
    @Nullable
    private WeakReference<Activity> activityRef;
    @Nullable
    private OnSocialChatIdleTimeoutListener listener;

    private long idleTimeoutMs = DEFAULT_IDLE_TIMEOUT_MS;
    /**
     * Uses elapsedRealtime, which counts from boot and is not changed by wall-clock adjustments.
     */
    private long lastActivityElapsed = SystemClock.elapsedRealtime();
    private boolean selfKeyboardVisible;
    private boolean peerKeyboardVisible;
    private boolean watching;
    /**
     * Once true, start returns immediately and nothing sets it back.
     */
    private boolean released;
    /**
     * Blocks firing and also stops resetIdleClock from clearing the fired flag.
     */
    private boolean idleTimeoutSuppressed;
    /** 同一轮「两侧键盘均关、无触屏」下避免重复处理，触屏 resetIdleClock 时复位 */
    private boolean firedForCurrentIdleEpisode;
    /**
     * A value of 0 means nothing is registered; only positive ids are unregistered, matching the
     * relay, which ignores ids of 0 or less.
     */
    private long registeredGroupId;
    @Nullable
    private IdleForwardingWindowCallback touchCallback;

    /**
     * Reposts itself before evaluating, so a stopInternal call made during evaluation removes the
     * repost it just queued.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!watching || released) {
                return;
            }
            mainHandler.postDelayed(this, TICK_INTERVAL_MS);
            evaluateIdleTimeout();
        }
    };

    public void setIdleTimeoutMillis(long idleTimeoutMs) {
        // Values of zero or less are ignored. A new value is checked on the next tick against the
        // existing last-activity time.
        if (idleTimeoutMs > 0L) {
            this.idleTimeoutMs = idleTimeoutMs;
        }
    }

    public void setListener(@Nullable OnSocialChatIdleTimeoutListener listener) {
        this.listener = listener;
    }

    /** 重置空闲计时；未被抑制时允许再次触发超时回调。 */
    public void resetIdleClock() {
        // The clock always restarts. While suppressed, the fired flag stays set, so no new firing
        // happens until start, onOwnSocialAutopilotTurnedOff, or a reset after suppression is
        // lifted.
        lastActivityElapsed = SystemClock.elapsedRealtime();
        if (!idleTimeoutSuppressed) {
            firedForCurrentIdleEpisode = false;
        }
    }

    /**
     * 为 true 时不触发空闲超时；
     * 恢复为 false 时可配合 {@link #resetIdleClock()} 或 {@link #onOwnSocialAutopilotTurnedOff()}。
     */
    public void setIdleTimeoutSuppressed(boolean suppressed) {
        this.idleTimeoutSuppressed = suppressed;
    }

    /** 本人已关掉 autopilot：清除抑制并重算超时倒计时。 */
    public void onOwnSocialAutopilotTurnedOff() {
        // Unlike resetIdleClock, this clears the fired flag whatever the suppression state was.
        idleTimeoutSuppressed = false;
        lastActivityElapsed = SystemClock.elapsedRealtime();
        firedForCurrentIdleEpisode = false;
    }

    /** 本人侧键盘可见性变化；可见时重置空闲计时。 */
    public void notifySelfKeyboardVisible(boolean visible) {
        this.selfKeyboardVisible = visible;
        // Only opening the keyboard resets the clock; closing it just records the state, and the
        // countdown continues from the last activity.
        if (visible) {
            resetIdleClock();
        }
    }

    /** 对端侧键盘可见性变化，由 {@link SocialChatPeerKeyboardRelay} 转发。 */
    public void notifyPeerKeyboardVisible(boolean visible) {
        // Does not reset the clock. Ticks are skipped while the peer keyboard is open, but time
        // keeps adding up: if the peer types for 70 s with no local touch, the first tick after
        // they close it fires.
        this.peerKeyboardVisible = visible;
    }

    public void start(@Nullable Activity activity, long groupId) {
        if (released) {
            return;
        }
        // Detaches from any previous activity and group; the flags that stopInternal(false) keeps
        // are reset further down.
        stopInternal(false);
        // A null or finishing activity leaves the timer stopped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        registeredGroupId = groupId;
        // Both keyboards are treated as hidden until a notification arrives.
        selfKeyboardVisible = false;
        peerKeyboardVisible = false;
        attachWindowCallback(activity);
        // Replaces any other timer registered for the same group.
        SocialChatPeerKeyboardRelay.register(groupId, this);
        watching = true;
        lastActivityElapsed = SystemClock.elapsedRealtime();
        firedForCurrentIdleEpisode = false;
        idleTimeoutSuppressed = false;
        // The first check happens one tick after start.
        mainHandler.postDelayed(tickRunnable, TICK_INTERVAL_MS);
    }

    /** 暂停检测并解注册，之后仍可再次 start。 */
    public void stop() {
        stopInternal(false);
    }

    public void release() {
        released = true;
        // Also clears the keyboard, suppression and fired state, unlike stop.
        stopInternal(true);
        listener = null;
    }

    private void stopInternal(boolean resetState) {
        watching = false;
        mainHandler.removeCallbacks(tickRunnable);
        detachWindowCallback();
        // Unregisters only when start stored a group id, so a repeated stop does nothing here.
        if (registeredGroupId > 0L) {
            SocialChatPeerKeyboardRelay.unregister(registeredGroupId, this);
            registeredGroupId = 0L;
        }
        activityRef = null;
        if (resetState) {
            selfKeyboardVisible = false;
            peerKeyboardVisible = false;
            idleTimeoutSuppressed = false;
            firedForCurrentIdleEpisode = false;
        }
    }

    /**
     * If the window already has an IdleForwardingWindowCallback, touchCallback stays null and this
     * instance sees no touches on that window.
     */
    private void attachWindowCallback(@NonNull Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        Window.Callback current = window.getCallback();
        if (current instanceof IdleForwardingWindowCallback) {
            return;
        }
        // The wrapper passes every call through and also reports touch-downs to this timer.
        touchCallback = new IdleForwardingWindowCallback(current, this::onTouchDownObserved);
        window.setCallback(touchCallback);
    }

    /**
     * Restores the wrapped callback only if this wrapper is still the installed one; a callback
     * installed on top of it later is left untouched.
     */
    private void detachWindowCallback() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        // When the activity has been collected there is no window to restore, so only the
        // reference is dropped.
        if (activity == null) {
            touchCallback = null;
            return;
        }
        Window window = activity.getWindow();
        if (window != null && touchCallback != null) {
            Window.Callback current = window.getCallback();
            if (current == touchCallback) {
                window.setCallback(touchCallback.getWrappedCallback());
            }
        }
        touchCallback = null;
    }

    private void onTouchDownObserved() {
        if (!watching || released) {
            return;
        }
        resetIdleClock();
    }

    private void evaluateIdleTimeout() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        // A missing or finishing activity stops the watch from within the tick.
        if (activity == null || activity.isFinishing()) {
            stopInternal(false);
            return;
        }
        if (!watching || released) {
            return;
        }
        if (idleTimeoutSuppressed) {
            return;
        }
        if (selfKeyboardVisible || peerKeyboardVisible) {
            return;
        }
        if (firedForCurrentIdleEpisode) {
            return;
        }
        // Example: with a 60000 ms timeout and last activity at 10000, a tick at 69999 is skipped
        // and a tick at 70000 or later fires.
        if (SystemClock.elapsedRealtime() - lastActivityElapsed < idleTimeoutMs) {
            return;
        }
        // The flag is set before the listener runs, so a resetIdleClock call made inside the
        // listener can clear it again.
        firedForCurrentIdleEpisode = true;
        if (listener != null) {
            listener.onSocialChatIdleTimeout();
        }
    }

    /**
     * Every method delegates to the wrapped callback; only dispatchTouchEvent adds behaviour.
     */
    private static final class IdleForwardingWindowCallback implements Window.Callback {

        private final Window.Callback wrapped;
        private final Runnable onTouchDown;

        IdleForwardingWindowCallback(@NonNull Window.Callback wrapped, @NonNull Runnable onTouchDown) {
            this.wrapped = wrapped;
            this.onTouchDown = onTouchDown;
        }

        @NonNull
        Window.Callback getWrappedCallback() {
            return wrapped;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only ACTION_DOWN counts, so a drag resets the clock once at its start. This runs
            // before delegation, whether or not the wrapped callback consumes the event.
            if (event != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                onTouchDown.run();
            }
            return wrapped.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return wrapped.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return wrapped.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return wrapped.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return wrapped.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return wrapped.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return wrapped.onCreatePanelView(featureId);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return wrapped.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View v, Menu menu) {
            return wrapped.onPreparePanel(featureId, v, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return wrapped.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return wrapped.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            wrapped.onWindowAttributesChanged(attrs);
        }

        @Override
        public void onContentChanged() {
            wrapped.onContentChanged();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            wrapped.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onAttachedToWindow() {
            wrapped.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
            wrapped.onDetachedFromWindow();
        }

        @Override
        public void onPointerCaptureChanged(boolean hasCapture) {
            wrapped.onPointerCaptureChanged(hasCapture);
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            wrapped.onPanelClosed(featureId, menu);
        }

        @Override
        public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
            wrapped.onProvideKeyboardShortcuts(data, menu, deviceId);
        }

        @Override
        public boolean onSearchRequested() {
            return wrapped.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return wrapped.onSearchRequested(searchEvent);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return wrapped.onWindowStartingActionMode(callback);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return wrapped.onWindowStartingActionMode(callback, type);
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            wrapped.onActionModeStarted(mode);
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            wrapped.onActionModeFinished(mode);
        }
    }
}
