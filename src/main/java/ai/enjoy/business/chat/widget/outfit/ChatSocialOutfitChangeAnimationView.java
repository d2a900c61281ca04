/*
 * Shows a rounded dark card that slides in from the right edge of the screen, cross-fades from an
 * old image to a new one, slides back out, then removes itself and tells a listener.
 * beginAnimation resets state, parks the card just past the right edge and starts two Glide loads.
 * Each successful load sets its flag and calls maybeStartAnimation, which goes on only once both
 * images are in. From there each step schedules the next through an animator end action or a
 * postDelayed runnable, and every step first checks released. Once released is true,
 * beginAnimation returns at its first check, so an instance runs at most one sequence.
 */
package ai.enjoy.business.chat.widget.outfit;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ChatSocialOutfitChangeAnimationView extends FrameLayout {

    /**
     * ENTER_DURATION_MS is used for both the slide in and the slide out. Once both images are
     * ready, the run lasts 300 + 500 + 1000 + 500 + 300 + 500 = 3100 ms before finishAndRelease is
     * reached.
     */
    private static final long ENTER_DURATION_MS = 300;
    private static final long CHANGE_DELAY_MS = 500;
    private static final long CROSS_FADE_DURATION_MS = 1000;
    private static final long FINISH_DELAY_MS = 500;
    private static final long REMOVE_DELAY_MS = 500;
    private static final float CORNER_RADIUS_DP = 12f;

    public interface OnFinishedListener {
        void onFinished(@NonNull ChatSocialOutfitChangeAnimationView view);
    }

    private final ImageView oldImageView;
    private final ImageView newImageView;

    /**
     * Set by setupPosition and read by the slide-in and slide-out animations; both are absolute x
     * positions in pixels.
     */
    private int onscreenX;
    private int offscreenX;

    /**
     * Checked at the top of every step, so callbacks that still arrive after release (image loads,
     * end actions, posted runnables) do nothing.
     */
    private boolean released;
    private boolean oldImageLoaded;
    private boolean newImageLoaded;
    /**
     * Stops maybeStartAnimation from restarting the sequence if a load callback fires again after
     * the start.
     */
    private boolean animationStarted;

    @Nullable
    private OnFinishedListener onFinishedListener;

    /**
     * Posted steps are kept in fields so removeCallbacksAndAnimations can pull them from the queue
     * before they run.
     */
    @Nullable
    private Runnable changeStepTask;
    @Nullable
    private Runnable finishStepTask;
    @Nullable
    private Runnable removeTask;

    public ChatSocialOutfitChangeAnimationView(@NonNull Context context) {
        this(context, null);
    }

    public ChatSocialOutfitChangeAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The card does not clip its children to its bounds; the rounded outline set by
        // enableRoundClip does the clipping instead.
        setClipToPadding(false);
        setClipChildren(false);
        float radius = DensityUtil.dpToPx(CORNER_RADIUS_DP);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF2A2A2A);
        bg.setCornerRadius(radius);
        setBackground(bg);

        enableRoundClip(radius);

        oldImageView = createImageView(context);
        newImageView = createImageView(context);
        addView(oldImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(newImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The outline is computed from the view's current size, so the rounded clip follows the width
     * and height that setupPosition sets.
     */
    private void enableRoundClip(float radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    @NonNull
    private ImageView createImageView(@NonNull Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAlpha(1f);
        return imageView;
    }

    /**
     * Both URLs must be non-empty; otherwise nothing happens and the listener is never called.
     */
    public void beginAnimation(@Nullable String oldImageUrl, @Nullable String newImageUrl, int topMargin) {
        if (released || TextUtils.isEmpty(oldImageUrl) || TextUtils.isEmpty(newImageUrl)) {
            return;
        }
        released = false;
        // Puts the new image fully transparent under the opaque old one and drops any pending
        // steps before the loads start.
        resetAnimationState();
        // The position is set before the loads begin, so the card is already off-screen when the
        // slide-in can start.
        setupPosition(topMargin);
        loadOldImage(oldImageUrl);
        loadNewImage(newImageUrl);
    }

    public void setOnFinishedListener(@Nullable OnFinishedListener onFinishedListener) {
        this.onFinishedListener = onFinishedListener;
    }

    private void resetAnimationState() {
        removeCallbacksAndAnimations();
        oldImageLoaded = false;
        newImageLoaded = false;
        animationStarted = false;
        oldImageView.setAlpha(1f);
        newImageView.setAlpha(0f);
    }

    private void setupPosition(int topMargin) {
        // The card is 176 x 265 dp, and onscreenX leaves 190 dp from its left edge to the right
        // screen edge, 14 dp more than the card width. Example: if dpToPx(190f) gives 570 on a
        // 1080 px wide screen, onscreenX is 510; on a screen narrower than 570 px it is clamped to
        // 0.
        int w = DensityUtil.dpToPx(176f);
        int h = DensityUtil.dpToPx(265f);
        int rightVisible = DensityUtil.dpToPx(190f);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        onscreenX = Math.max(0, screenWidth - rightVisible);
        offscreenX = screenWidth;

        LayoutParams lp = new LayoutParams(w, h);
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.topMargin = topMargin;
        // Both the margin and x start at the screen width, so the card begins wholly past the
        // right edge.
        lp.leftMargin = offscreenX;
        setLayoutParams(lp);
        setX(offscreenX);
    }

    private void loadOldImage(@NonNull String url) {
        Glide.with(this)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                        post(ChatSocialOutfitChangeAnimationView.this::finishAndRelease);
                        // Returning false lets Glide go on with its normal handling of the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        // Either image can finish first. The animation waits for both; a failed
                        // load ends the view as the animation's end does (posted, since Glide
                        // refuses a clear from inside its own callback).
                        oldImageLoaded = true;
                        maybeStartAnimation();
                        return false;
                    }
                })
                .into(oldImageView);
    }

    private void loadNewImage(@NonNull String url) {
        Glide.with(this)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                        // As with the old image, a failure ends the whole sequence and the
                        // listener still fires through finishAndRelease.
                        post(ChatSocialOutfitChangeAnimationView.this::finishAndRelease);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        newImageLoaded = true;
                        maybeStartAnimation();
                        return false;
                    }
                })
                .into(newImageView);
    }

    /**
     * Called on each successful load; only the call that finds both flags set gets past the
     * guards.
     */
    private void maybeStartAnimation() {
        if (released || animationStarted) return;
        if (!oldImageLoaded || !newImageLoaded) return;

        animationStarted = true;
        // The new image stays fully transparent under the old one until the cross-fade.
        oldImageView.setAlpha(1f);
        newImageView.setAlpha(0f);

        // Slides the whole card from offscreenX to onscreenX; withEndAction runs only when the
        // animation finishes normally, not when removeCallbacksAndAnimations cancels it.
        animate()
                .x(onscreenX)
                .setDuration(ENTER_DURATION_MS)
                .withEndAction(this::startChangeStep)
                .start();
    }

    private void startChangeStep() {
        if (released) return;
        // Waits 500 ms on screen, then fades the old image out and the new one in together over
        // 1000 ms; only the new image's end action carries the chain on.
        changeStepTask = () -> {
            if (released) return;
            oldImageView.animate()
                    .alpha(0f)
                    .setDuration(CROSS_FADE_DURATION_MS)
                    .start();

            newImageView.animate()
                    .alpha(1f)
                    .setDuration(CROSS_FADE_DURATION_MS)
                    .withEndAction(() -> {
                        if (released) return;
                        finishStepTask = this::startFinishStep;
                        postDelayed(finishStepTask, FINISH_DELAY_MS);
                    })
                    .start();
        };
        postDelayed(changeStepTask, CHANGE_DELAY_MS);
    }

    /**
     * Slides back to offscreenX with the same 300 ms duration, then waits 500 ms more before the
     * view is removed.
     */
    private void startFinishStep() {
        if (released) return;
        animate()
                .x(offscreenX)
                .setDuration(ENTER_DURATION_MS)
                .withEndAction(() -> {
                    if (released) return;
                    removeTask = this::finishAndRelease;
                    postDelayed(removeTask, REMOVE_DELAY_MS);
                })
                .start();
    }

    /**
     * release runs before the listener, so the listener gets a view already detached from its
     * parent. The guard means the listener fires at most once, and never if release was called
     * directly first.
     */
    private void finishAndRelease() {
        if (released) return;
        release();
        if (onFinishedListener != null) {
            onFinishedListener.onFinished(this);
        }
    }

    /**
     * Cancels posted steps and animations, clears both Glide requests and drawables, then
     * detaches. Repeated calls return at the guard.
     */
    public void release() {
        if (released) return;
        released = true;
        removeCallbacksAndAnimations();
        // Clearing drops any pending load, so its ready or failed callback does not arrive
        // afterwards.
        Glide.with(EnjoyApplication.getAppInstance()).clear(oldImageView);
        Glide.with(EnjoyApplication.getAppInstance()).clear(newImageView);
        oldImageView.setImageDrawable(null);
        newImageView.setImageDrawable(null);
        safeRemoveFromParent();
    }

    /**
     * Used by both resetAnimationState and release; cancels the three posted steps and the
     * animators of the card and both images, which also keeps their end actions from running.
     */
    private void removeCallbacksAndAnimations() {
        if (changeStepTask != null) {
            removeCallbacks(changeStepTask);
            changeStepTask = null;
        }
        if (finishStepTask != null) {
            removeCallbacks(finishStepTask);
            finishStepTask = null;
        }
        if (removeTask != null) {
            removeCallbacks(removeTask);
            removeTask = null;
        }
        animate().cancel();
        oldImageView.animate().cancel();
        newImageView.animate().cancel();
    }

    /**
     * Removes the view only when its parent is a ViewGroup; with no parent it does nothing.
     */
    private void safeRemoveFromParent() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
