/*
 * Shows a full-screen overlay with a dim backdrop and a card offering to hold the chat, leave it,
 * turn on autopilot or cancel. show adds the overlay to a host, fades it in and shrinks the card
 * from 1.05 to normal size. Each option fades the overlay out, removes it from its parent, and
 * only then calls the matching Callback method. dismissSilently removes it at once without fading
 * and drops the callback.
 */
package ai.enjoy.business.chat.widget.reality;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.EnjoyButton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RealityExitChatOptionsOverlay extends FrameLayout {

    public interface Callback {
        void onTurnOnAutopilot();

        void onHoldChat();

        void onLeaveChat();

        void onCancel();
    }

    private View dimView;
    private View cardView;
    private EnjoyButton holdButton;
    private FrameLayout leaveButton;
    private FrameLayout autopilotButton;
    private TextView cancelButton;

    @Nullable
    private Callback callback;

    /**
     * Computed before inflation because bindViews applies it to the hold button.
     */
    private float cornerRadiusPx;

    public RealityExitChatOptionsOverlay(@NonNull Context context) {
        this(context, null);
    }

    public RealityExitChatOptionsOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        cornerRadiusPx = DensityUtil.dp2px(context, 25f);
        LayoutInflater.from(context).inflate(R.layout.layout_reality_exit_chat_options, this, true);
        bindViews();
        wireActions();
    }

    private void bindViews() {
        dimView = findViewById(R.id.reality_exit_dim);
        cardView = findViewById(R.id.reality_exit_card);
        holdButton = findViewById(R.id.reality_exit_btn_hold);
        leaveButton = findViewById(R.id.reality_exit_btn_leave);
        autopilotButton = findViewById(R.id.reality_exit_btn_autopilot);
        cancelButton = findViewById(R.id.reality_exit_btn_cancel);

        applyCornerRadius(holdButton);
    }

    private void applyCornerRadius(EnjoyButton button) {
        if (button != null) {
            button.setCornerRadiusPx(cornerRadiusPx);
        }
    }

    private void wireActions() {
        // The empty listener makes the dim backdrop clickable, so taps on it are consumed without
        // dismissing the overlay or reaching views beneath.
        dimView.setOnClickListener(v -> {
        });

        holdButton.setOnClickListener(v -> dispatchThenDismiss(() -> {
            if (callback != null) callback.onHoldChat();
        }));
        leaveButton.setOnClickListener(v -> dispatchThenDismiss(() -> {
            if (callback != null) callback.onLeaveChat();
        }));
        autopilotButton.setOnClickListener(v -> dispatchThenDismiss(() -> {
            if (callback != null) callback.onTurnOnAutopilot();
        }));
        cancelButton.setOnClickListener(v -> dispatchThenDismiss(() -> {
            if (callback != null) callback.onCancel();
        }));
    }

    /**
     * The overlay is removed before the action runs, so the callback sees isShowing() return
     * false. The callback field is read only when the fade-out ends.
     */
    private void dispatchThenDismiss(@NonNull Runnable action) {
        animateOut(() -> {
            removeFromParent();
            action.run();
        });
    }

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    /**
     * Detaches from any earlier parent first, since adding a view that already has a parent
     * throws. The card gets full alpha back because animateOut fades it to 0, and is scaled to
     * 1.05 so animateIn can shrink it to 1.
     */
    public void show(@NonNull ViewGroup host, @Nullable Callback callback) {
        this.callback = callback;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        host.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bringToFront();
        setAlpha(0f);
        if (cardView != null) {
            cardView.setAlpha(1f);
            cardView.setScaleX(1.05f);
            cardView.setScaleY(1.05f);
        }
        animateIn();
    }

    /**
     * Cancels running animations, restores full alpha and scale 1 so a later show starts from
     * known values, then detaches at once and drops the callback.
     */
    public void dismissSilently() {
        animate().cancel();
        if (cardView != null) {
            cardView.animate().cancel();
            cardView.setAlpha(1f);
            cardView.setScaleX(1f);
            cardView.setScaleY(1f);
        }
        setAlpha(1f);
        removeFromParent();
        callback = null;
    }

    /**
     * Reports attachment, not visibility: during the fade-out it still returns true.
     */
    public boolean isShowing() {
        return getParent() != null;
    }

    private void removeFromParent() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * The overlay fades from 0 to 1 in 200 ms while the card shrinks from the 1.05 set by show to
     * 1 in 220 ms.
     */
    private void animateIn() {
        setAlpha(0f);
        animate().alpha(1f).setDuration(200).start();
        if (cardView != null) {
            cardView.animate().scaleX(1f).scaleY(1f).setDuration(220).start();
        }
    }

    private void animateOut(@NonNull Runnable endAction) {
        animate().alpha(0f).setDuration(180).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A listener set on a ViewPropertyAnimator stays for later animations on the same
                // view, so it is cleared here; otherwise the next animateIn would run this end
                // action when it finished and remove the overlay again.
                RealityExitChatOptionsOverlay.this.animate().setListener(null);
                endAction.run();
            }
        }).start();
        if (cardView != null) {
            cardView.animate().alpha(0f).setDuration(180).start();
        }
    }
}
