/*
 * Draws the dice entry as a stack of layers in one frame: yellow and green pill backgrounds, a
 * custom-drawn progress ring, a dice icon with a looping Lottie animation in the same top spot,
 * and a chance label or coin-cost row in the same bottom spot. setFree switches between a free
 * look (green, chance label, no ring) and a paid look (yellow, cost row, ring). setProgress clamps
 * a fraction and triggers a redraw of the ring. drawProgressRing then rebuilds a pill-shaped
 * outline for the current size and strokes the leading part of it. setRolling swaps the static
 * icon for the animation. The constructor ends by calling all three setters so every layer starts
 * in a consistent state.
 */
package ai.enjoy.business.home.homepage.widgets.bottombar;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

public class HomepageDiceEntryView extends FrameLayout {

    /**
     * The ring's gradient runs from this colour to COLOR_PROGRESS_END.
     */
    private static final int COLOR_PROGRESS_START = 0xffffd391;
    private static final int COLOR_PROGRESS_END = 0xffff9963;

    private final View yellowBackground;
    private final View greenBackground;
    private final View progressOverlay;
    /**
     * Paint, paths, rect and measure are reused across draws instead of being allocated in onDraw.
     */
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path fullTrackPath = new Path();
    private final Path progressSegmentPath = new Path();
    private final RectF arcRect = new RectF();
    private final PathMeasure pathMeasure = new PathMeasure();

    private final ImageView diceView;
    private final LottieAnimationView animationView;
    private final TextView chanceLabel;
    private final LinearLayout diamondCostView;

    /**
     * Mirrors the last setFree call; drawProgressRing reads it to skip drawing in the free state.
     */
    private boolean isFree;
    /**
     * Kept within 0 to 1 by setProgress.
     */
    private float progress;

    public HomepageDiceEntryView(Context context) {
        this(context, null);
    }

    public HomepageDiceEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        setClipChildren(false);
        setClipToPadding(false);

        // Children are added in z-order: the backgrounds first, then the ring over them, then the
        // icon, animation and labels on top.
        yellowBackground = new View(context);
        greenBackground = new View(context);
        yellowBackground.setBackground(TownGradientPillDrawable.createYellowPill(
                HomepageBottomBarMetrics.PILL_CORNER_RADIUS_DP));
        greenBackground.setBackground(TownGradientPillDrawable.createGreenPill(
                HomepageBottomBarMetrics.PILL_CORNER_RADIUS_DP));
        addView(yellowBackground, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        addView(greenBackground, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Overrides onDraw to delegate to drawProgressRing, which draws on this child's canvas
        // using its width and height. setWillNotDraw(false) makes sure onDraw runs.
        progressOverlay = new View(context) {
            @Override
            protected void onDraw(@NonNull Canvas canvas) {
                drawProgressRing(canvas);
            }
        };
        progressOverlay.setWillNotDraw(false);
        addView(progressOverlay, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // The icon and the animation use the same gravity and top margin, so they occupy the same
        // spot. setRolling keeps exactly one of them visible.
        diceView = new ImageView(context);
        diceView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        diceView.setImageResource(R.drawable.homepage_lucky_dice_white);
        int diceSize = DensityUtil.dpToPx(HomepageBottomBarMetrics.DICE_ICON_SIZE_DP);
        LayoutParams diceParams = new LayoutParams(diceSize, diceSize);
        diceParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        diceParams.topMargin = DensityUtil.dpToPx(HomepageBottomBarMetrics.DICE_ICON_TOP_MARGIN_DP);
        addView(diceView, diceParams);

        animationView = new LottieAnimationView(context);
        // Loads dice.json and loops it until setRolling(false) cancels it.
        animationView.setAnimation("dice.json");
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setVisibility(GONE);
        int animationSize = DensityUtil.dpToPx(HomepageBottomBarMetrics.DICE_ANIMATION_SIZE_DP);
        LayoutParams animationParams = new LayoutParams(animationSize, animationSize);
        animationParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        animationParams.topMargin = DensityUtil.dpToPx(HomepageBottomBarMetrics.DICE_ICON_TOP_MARGIN_DP);
        addView(animationView, animationParams);

        chanceLabel = new TextView(context);
        chanceLabel.setText(R.string.homepage_bottom_chance);
        chanceLabel.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        chanceLabel.setTextSize(12f);
        chanceLabel.setTypeface(chanceLabel.getTypeface(), Typeface.BOLD);
        chanceLabel.setIncludeFontPadding(false);
        LayoutParams chanceParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The chance label and the cost row share this bottom position; setFree keeps exactly one
        // of them visible.
        chanceParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        chanceParams.bottomMargin = DensityUtil.dpToPx(HomepageBottomBarMetrics.DICE_LABEL_BOTTOM_MARGIN_DP);
        addView(chanceLabel, chanceParams);

        diamondCostView = new LinearLayout(context);
        diamondCostView.setOrientation(LinearLayout.HORIZONTAL);
        diamondCostView.setGravity(Gravity.CENTER_VERTICAL);
        TextView diamondCountView = new TextView(context);
        // The displayed cost is fixed at 1.
        diamondCountView.setText("1");
        diamondCountView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        diamondCountView.setTextSize(12f);
        diamondCountView.setTypeface(diamondCountView.getTypeface(), Typeface.BOLD);

        ImageView coinView = new ImageView(context);
        coinView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coinView.setImageResource(R.drawable.icon_ore_coin);
        // Coin icon is 12 dp square, matching the 12 sp count text, with a 2 dp gap after the
        // number.
        int coinSize = DensityUtil.dpToPx(12f);
        diamondCostView.addView(diamondCountView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        LinearLayout.LayoutParams coinParams = new LinearLayout.LayoutParams(coinSize, coinSize);
        coinParams.leftMargin = DensityUtil.dpToPx(2f);
        diamondCostView.addView(coinView, coinParams);
        LayoutParams diamondParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        diamondParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        diamondParams.bottomMargin = DensityUtil.dpToPx(HomepageBottomBarMetrics.DICE_LABEL_BOTTOM_MARGIN_DP);
        // Starts hidden, but the setFree(false) call at the end of the constructor makes it
        // visible.
        diamondCostView.setVisibility(GONE);
        addView(diamondCostView, diamondParams);

        // The stroke width also sets the path inset in rebuildTrackPath. Half the stroke is kept
        // inside each edge, so the 4 dp ring is not clipped by the view bounds.
        float strokeWidth = DensityUtil.dpToPx(4f);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Round caps give the partial ring rounded ends where the segment starts and stops.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);

        // Sets the initial state: paid look with the cost row, an empty ring and the static dice
        // icon.
        setFree(false);
        setProgress(0f);
        setRolling(false);
    }

    /**
     * Free shows the green pill and chance label and hides the ring. Paid shows the yellow pill,
     * cost row and ring. The ring is invalidated only when it becomes visible, since a hidden view
     * is not drawn.
     */
    public void setFree(boolean free) {
        isFree = free;
        greenBackground.setVisibility(free ? VISIBLE : GONE);
        yellowBackground.setVisibility(free ? GONE : VISIBLE);
        chanceLabel.setVisibility(free ? VISIBLE : GONE);
        diamondCostView.setVisibility(free ? GONE : VISIBLE);
        progressOverlay.setVisibility(free ? GONE : VISIBLE);
        if (!free) {
            progressOverlay.invalidate();
        }
    }

    /**
     * Out-of-range input is clamped, for example 1.4 becomes 1 and -0.2 becomes 0. The redraw is
     * requested even while the ring is hidden.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        progressOverlay.invalidate();
    }

    /**
     * Starting playback only when not already animating means repeated true calls don't restart
     * the loop. False cancels the animation before hiding it and shows the static icon again.
     */
    public void setRolling(boolean rolling) {
        if (rolling) {
            diceView.setVisibility(GONE);
            animationView.setVisibility(VISIBLE);
            if (!animationView.isAnimating()) {
                animationView.playAnimation();
            }
        } else {
            animationView.cancelAnimation();
            animationView.setVisibility(GONE);
            diceView.setVisibility(VISIBLE);
        }
    }

    private void drawProgressRing(@NonNull Canvas canvas) {
        // Nothing is drawn in the free state or before the overlay has a size, because the path
        // needs a positive width and height.
        if (isFree || progressOverlay.getWidth() <= 0 || progressOverlay.getHeight() <= 0) {
            return;
        }
        // The path is rebuilt on every draw from the current size, so it always matches the view
        // after a resize.
        rebuildTrackPath(progressOverlay.getWidth(), progressOverlay.getHeight());
        float clamped = Math.max(0f, Math.min(1f, progress));
        // Zero progress draws nothing, not even a dot from the round caps.
        if (clamped <= 0f) {
            return;
        }
        // The segment runs from the path start at the left middle, clockwise, for progress times
        // the total length. By symmetry, 0.5 ends exactly at the right middle and 1 closes the
        // whole outline.
        pathMeasure.setPath(fullTrackPath, false);
        float totalLength = pathMeasure.getLength();
        progressSegmentPath.reset();
        // The true flag starts the segment with a moveTo, so it does not join onto anything
        // already in progressSegmentPath.
        pathMeasure.getSegment(0f, totalLength * clamped, progressSegmentPath, true);
        // The gradient runs diagonally from a quarter of the width at the top to three quarters at
        // the bottom. CLAMP holds the end colours beyond those points.
        float gradientStartX = progressOverlay.getWidth() * 0.25f;
        float gradientEndX = progressOverlay.getWidth() * 0.75f;
        progressPaint.setShader(new LinearGradient(
                gradientStartX,
                0f,
                gradientEndX,
                progressOverlay.getHeight(),
                COLOR_PROGRESS_START,
                COLOR_PROGRESS_END,
                Shader.TileMode.CLAMP
        ));
        canvas.drawPath(progressSegmentPath, progressPaint);
        // Clears the shader after drawing so the paint does not keep it between draws.
        progressPaint.setShader(null);
    }

    // Pill-shaped outline inset by half the stroke, traced clockwise from the left middle
    private void rebuildTrackPath(float width, float height) {
        fullTrackPath.reset();
        float inset = progressPaint.getStrokeWidth() / 2f;
        // The radius is half the inset height, so the ends are full semicircles. Example at
        // density 3: height 162 px, stroke 12 px, inset 6 and radius 75. With a width of 204 px
        // the arc centres are at x 81 and 123, leaving a 42 px straight run on the top and bottom.
        float radius = (height - 2f * inset) / 2f;
        float centerY = height / 2f;
        float leftCenterX = radius + inset;
        float rightCenterX = width - radius - inset;

        fullTrackPath.moveTo(inset, centerY);
        arcRect.set(leftCenterX - radius, centerY - radius, leftCenterX + radius, centerY + radius);
        // Canvas angles run clockwise from three o'clock. Starting at 180 and sweeping 90 draws
        // the top-left quarter from the left middle up to the top edge.
        fullTrackPath.arcTo(arcRect, 180f, 90f);
        fullTrackPath.lineTo(rightCenterX, inset);
        arcRect.set(rightCenterX - radius, centerY - radius, rightCenterX + radius, centerY + radius);
        // A 180-degree sweep from 270 covers the whole right end, from the top edge down to the
        // bottom.
        fullTrackPath.arcTo(arcRect, 270f, 180f);
        fullTrackPath.lineTo(leftCenterX, height - inset);
        arcRect.set(leftCenterX - radius, centerY - radius, leftCenterX + radius, centerY + radius);
        // The final quarter returns to the starting point at the left middle, closing the outline
        // without a separate close.
        fullTrackPath.arcTo(arcRect, 90f, 90f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring layer matches this view's size, so a resize invalidates it and the next draw
        // rebuilds the path at the new size.
        progressOverlay.invalidate();
    }
}
