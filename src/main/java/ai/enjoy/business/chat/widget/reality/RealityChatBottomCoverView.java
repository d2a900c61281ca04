/*
 * Shows a bottom cover with a title, body text, a seconds label and a progress ring, driven by a
 * 30-second countdown on a main-thread Handler that ticks every 500 ms. Each tick advances the
 * ring and, on whole seconds, the label; at 30 seconds the countdown resets and
 * ActionListener.onTimeout fires. Becoming visible starts the countdown from zero, and becoming
 * hidden stops and resets it; detaching stops it without resetting. The autopilot control and
 * cancel button only forward clicks to the listener.
 */
package ai.enjoy.business.chat.widget.reality;

import ai.enjoy.R;
import ai.enjoy.widgets.IconFontView;
import ai.enjoy.widgets.blur.BlurView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RealityChatBottomCoverView extends FrameLayout {

    /**
     * At 0.5 s per tick, reaching 30 s takes 60 ticks.
     */
    private static final float TOTAL_SECONDS = 30f;
    private static final long TICK_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private RealityProgressRingView progressRingView;
    private BlurView blurView;
    private View autopilotControl;
    private IconFontView cancelBtn;

    private float elapsedSeconds;
    private boolean running;
    private ActionListener actionListener;

    /**
     * Each run adds half a second, updates the ring and label, and either reposts itself or stops
     * at 30 s. If the view is not visible when it runs, it returns without reposting, which ends
     * the chain until startCountdown is called again. Adding 0.5 is exact in float, so
     * elapsedSeconds reaches exactly 30 on the 60th tick.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running || getVisibility() != View.VISIBLE) return;
            elapsedSeconds += 0.5f;
            updateCountdownUI();

            if (elapsedSeconds >= TOTAL_SECONDS) {
                // The reset runs before onTimeout, so the listener sees the label back at 30 and
                // the ring empty.
                stopCountdown(true);
                if (actionListener != null) actionListener.onTimeout();
            } else {
                handler.postDelayed(this, TICK_INTERVAL_MS);
            }
        }
    };

    public RealityChatBottomCoverView(@NonNull Context context) {
        this(context, null);
    }

    public RealityChatBottomCoverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RealityChatBottomCoverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_reality_chat_bottom_cover, this, true);

        titleView = findViewById(R.id.reality_cover_title);
        contentView = findViewById(R.id.reality_cover_content);
        timeView = findViewById(R.id.reality_cover_time);
        progressRingView = findViewById(R.id.reality_cover_ring);
        autopilotControl = findViewById(R.id.reality_cover_autopilot_control);
        cancelBtn = findViewById(R.id.invite_cancel_btn);

        autopilotControl.setOnClickListener(v -> {
            if (actionListener != null) actionListener.onAutopilotClick();
        });
        cancelBtn.setOnClickListener(v -> {
            if (actionListener != null) actionListener.onCancel();
        });

        resetCountdownUI();
    }

    public void setCompanionName(@Nullable String name) {
        // A null or empty name leaves the current title and body texts unchanged.
        if (TextUtils.isEmpty(name)) return;
        titleView.setText(getContext().getString(R.string.chat_reality_connecting_title, name));
        contentView.setText(getContext().getString(R.string.chat_reality_will_turn_on_in, name));
    }

    public void setActionListener(@Nullable ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Removing any pending tick first keeps only one ticker chain running. Visibility is not
     * checked here; a tick while hidden ends the chain.
     */
    public void startCountdown() {
        stopCountdown(true);
        running = true;
        handler.postDelayed(ticker, TICK_INTERVAL_MS);
    }

    public void stopCountdown() {
        stopCountdown(true);
    }

    /**
     * With resetUi false the ring and label keep their current values.
     */
    private void stopCountdown(boolean resetUi) {
        running = false;
        handler.removeCallbacks(ticker);
        if (resetUi) resetCountdownUI();
    }

    private void resetCountdownUI() {
        elapsedSeconds = 0f;
        progressRingView.setProgress(0f);
        timeView.setText(getContext().getString(R.string.chat_reality_seconds, (int) TOTAL_SECONDS));
    }

    private void updateCountdownUI() {
        // Example: at 0.5 s remain is (int) 29.5 = 29, but the label only changes on whole
        // seconds, so it shows 29 at 1.0 s and 0 at 30.0 s.
        int remain = Math.max(0, (int) (TOTAL_SECONDS - elapsedSeconds));
        progressRingView.setProgress(elapsedSeconds / TOTAL_SECONDS);
        // Only every second tick lands on a whole second.
        if (isIntegerSecond(elapsedSeconds)) {
            timeView.setText(getContext().getString(R.string.chat_reality_seconds, remain));
        }
    }

    private boolean isIntegerSecond(float sec) {
        return Math.abs(sec - Math.round(sec)) < 0.001f;
    }

    /**
     * Acts only on changes: becoming visible starts a fresh countdown from zero and leaving
     * VISIBLE stops and resets it. Setting VISIBLE while already visible does not restart it.
     */
    @Override
    public void setVisibility(int visibility) {
        int old = getVisibility();
        super.setVisibility(visibility);
        if (visibility == VISIBLE && old != VISIBLE) {
            startCountdown();
        } else if (visibility != VISIBLE && old == VISIBLE) {
            stopCountdown(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nothing here restarts the countdown on reattach; only a change to VISIBLE or a call to
        // startCountdown does.
        stopCountdown(false);
    }

    public interface ActionListener {
        void onAutopilotClick();

        void onCancel();

        void onTimeout();
    }
}
