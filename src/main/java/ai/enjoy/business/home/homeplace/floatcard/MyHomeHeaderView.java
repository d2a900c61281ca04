/*
 * Header card for the user's own home. It shows the room name, visit count and mailbox and family
 * red dots, and it forwards button clicks to an OnActionListener. Ten seconds after the timer
 * starts, a main-thread handler slides the whole view 200 dp to the right over 300 ms. The view
 * then makes the card invisible and shows a hidden indicator with a tap area; a tap slides the
 * card back and restarts the timer. As an IShareOperation, FCShareHelper hides it during a share,
 * and onShareCompleted restarts the timer unless the card is tucked away.
 */
package ai.enjoy.business.home.homeplace.floatcard;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.IconFontView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MyHomeHeaderView extends FrameLayout implements IShareOperation {

    public interface OnActionListener {
        void onShareClick();
        void onMailboxClick();
        void onFamilyClick();
        void onHomePhotoClick();
        void onShowHeaderClick();
    }

    private View containerView;
    private TextView visitsLabel;
    private TextView roomNameLabel;
    private IconFontView shareButton;
    private View mailboxButton;
    private View familyButton;
    private View homePhotoButton;
    private View mailboxRedDot;
    private View familyRedDot;
    private View hiddenIndicator;
    private View hiddenHotArea;
    private OnActionListener actionListener;

    /**
     * Turns true only when the slide-out ends and false only when the slide-back ends, so during
     * either 300 ms slide it still holds its old value.
     */
    private boolean isHidden = false;
    private boolean autoHideEnabled = true;
    /**
     * Milliseconds from the start of the timer until hideHeader runs.
     */
    private static final long AUTO_HIDE_DELAY = 10000;
    private Handler hideHandler;
    private Runnable hideRunnable;

    private static final int HIDE_OFFSET_DP = 200;
    private static final int ANIMATION_DURATION = 300;

    public MyHomeHeaderView(Context context) {
        super(context);
        init(context);
    }

    public MyHomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyHomeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the inflated views become children of this FrameLayout and
        // findViewById in initViews can reach them.
        LayoutInflater.from(context).inflate(R.layout.layout_my_home_header, this, true);
        initViews();
        setupClickListeners();
        initAutoHide();
    }

    private void initViews() {
        containerView = findViewById(R.id.container_view);
        visitsLabel = findViewById(R.id.visits_label);
        roomNameLabel = findViewById(R.id.room_name_label);
        shareButton = findViewById(R.id.share_button);
        mailboxButton = findViewById(R.id.mailbox_button);
        familyButton = findViewById(R.id.family_button);
        homePhotoButton = findViewById(R.id.home_photo_button);
        mailboxRedDot = findViewById(R.id.mailbox_red_dot);
        familyRedDot = findViewById(R.id.family_red_dot);
        hiddenIndicator = findViewById(R.id.hidden_indicator);
        hiddenHotArea = findViewById(R.id.hidden_hot_area);

        setContainerBackground();

        // The header starts shown, with the indicator and tap area gone.
        hiddenIndicator.setVisibility(GONE);
        hiddenHotArea.setVisibility(GONE);
    }

    private void setContainerBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // ARGB white with alpha 0x99, about 60% opaque.
        background.setColor(0x99FFFFFF);
        background.setCornerRadius(dpToPx(20));
        containerView.setBackground(background);
    }

    private void setupClickListeners() {
        shareButton.setOnClickListener(v -> {
            shareButton.setAlpha(0.5f);
            // A short 100 ms dim as press feedback.
            shareButton.postDelayed(() -> shareButton.setAlpha(1.0f), 100);
            if (actionListener != null) {
                // The timer stops before the share starts, so the card does not slide away
                // mid-share; onShareCompleted restarts it.
                stopAutoHideTimer();
                actionListener.onShareClick();
            }
        });

        mailboxButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onMailboxClick();
            }
        });

        familyButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onFamilyClick();
            }
        });

        homePhotoButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onHomePhotoClick();
            }
        });

        hiddenHotArea.setOnClickListener(v -> {
            showHeader();
            if (actionListener != null) {
                actionListener.onShowHeaderClick();
            }
        });
    }

    public void configure(String roomId, String roomName, int visits) {
        roomNameLabel.setText(String.format("My Place: %s",
                roomName != null ? roomName : ""));
        // With visits 12 this reads "12 Visits"; a null roomName leaves "My Place: ".
        visitsLabel.setText(String.format("%d Visits", visits));
    }

    public void setMailboxRedDotVisible(boolean visible) {
        mailboxRedDot.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFamilyRedDotVisible(boolean visible) {
        familyRedDot.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showHiddenIndicator() {
        hiddenIndicator.setVisibility(VISIBLE);
        hiddenHotArea.setVisibility(VISIBLE);

        // INVISIBLE rather than GONE keeps the container's space in the layout.
        containerView.setVisibility(View.INVISIBLE);
    }

    public void hideHiddenIndicator() {
        containerView.setVisibility(View.VISIBLE);
        hiddenIndicator.setVisibility(GONE);
        hiddenHotArea.setVisibility(GONE);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onShareCompleted() {
        // A tucked-away header stays tucked away; only the tap area brings it back.
        if (isHidden) return;
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        if (autoHideEnabled) {
            startAutoHideTimer();
        }
    }

    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    // ========== 自动隐藏相关方法 ==========

    private void initAutoHide() {
        // A main-looper handler makes hideHeader, which animates the view, run on the UI thread.
        hideHandler = new Handler(Looper.getMainLooper());
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideHeader();
            }
        };
    }

    public void startAutoHideTimer() {
        if (!autoHideEnabled) return;

        // Removing the pending runnable first makes repeated calls restart the 10 s countdown
        // instead of queueing several hides.
        stopAutoHideTimer();
        hideHandler.postDelayed(hideRunnable, AUTO_HIDE_DELAY);
    }

    public void stopAutoHideTimer() {
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideRunnable);
        }
    }

    private void hideHeader() {
        if (isHidden) return;

        // Slides by a fixed 200 dp in pixels, not by the view's width.
        float hideDistance = dpToPx(HIDE_OFFSET_DP);

        animate()
                .translationX(hideDistance)
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The indicator and flag change only once the slide has finished.
                        showHiddenIndicator();
                        isHidden = true;
                    }
                })
                .start();
    }

    public void showHeader() {
        // Already shown, so the countdown simply restarts.
        if (!isHidden) {
            if (autoHideEnabled) {
                startAutoHideTimer();
            }
            return;
        }

        stopAutoHideTimer();
        // The container becomes visible before the slide back, so it is seen moving in.
        hideHiddenIndicator();

        animate()
                .translationX(0)
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isHidden = false;
                        if (autoHideEnabled) {
                            startAutoHideTimer();
                        }
                    }
                })
                .start();
    }

    /**
     * Enabling starts the timer only while the header is shown; disabling cancels any pending
     * hide.
     */
    public void setAutoHideEnabled(boolean enabled) {
        this.autoHideEnabled = enabled;
        if (!enabled) {
            stopAutoHideTimer();
        } else if (!isHidden) {
            startAutoHideTimer();
        }
    }

    public boolean isHidden() {
        return isHidden;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the countdown on reattach, because onDetachedFromWindow cancels it.
        if (autoHideEnabled && !isHidden) {
            startAutoHideTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoHideTimer();
    }
}
