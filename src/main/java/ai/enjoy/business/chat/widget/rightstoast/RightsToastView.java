package ai.enjoy.business.chat.widget.rightstoast;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Custom toast view that supports text and image display on a rounded translucent background.
 * Minimum height is 65dp, supports swipe-up to dismiss.
 */
public class RightsToastView extends FrameLayout {

    private static final int MIN_HEIGHT_DP = 65;
    private static final int TEXT_SIZE_SP = 16;
    private static final int HORIZONTAL_PADDING_DP = 20;
    private static final int VERTICAL_PADDING_DP = 7;
    private static final int CORNER_RADIUS_DP = 18;
    /**
     * Velocity is in pixels per second. Upward flings have negative velocityY, so onFling compares
     * against -SWIPE_THRESHOLD.
     */
    private static final int SWIPE_THRESHOLD = 100; // Minimum fling velocity threshold

    private TextView textView;
    private BlurBackgroundView blurBackgroundView;
    private GestureDetector gestureDetector;
    private float startY;
    private boolean isDragging = false;
    private boolean clickToClose = false; // Default: clicking toast doesn't close it
    private RightsToast.DisplayMode attachDisplayMode;
    private RightsToast.OnHideListener hideListener;

    public RightsToastView(Context context) {
        super(context);
        init(context);
    }

    public RightsToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightsToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void setAttachDisplayMode(RightsToast.DisplayMode attachDisplayMode) {
        this.attachDisplayMode = attachDisplayMode;
    }

    RightsToast.DisplayMode getAttachDisplayMode() {
        return attachDisplayMode;
    }

    void setHideListener(RightsToast.OnHideListener hideListener) {
        this.hideListener = hideListener;
    }

    /**
     * Returns the listener and clears it in one step, so each listener that is set is handed out
     * at most once.
     */
    RightsToast.OnHideListener consumeHideListener() {
        RightsToast.OnHideListener listener = hideListener;
        hideListener = null;
        return listener;
    }

    private void init(Context context) {
        setMinimumHeight(dpToPx(context, MIN_HEIGHT_DP));

        // Create background view (behind content)
        blurBackgroundView = new BlurBackgroundView(context);
        LayoutParams bgParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // Added before the text view so FrameLayout draws it underneath.
        addView(blurBackgroundView, bgParams);

        // Create text view
        textView = new TextView(context);
        textView.setTextSize(TEXT_SIZE_SP); // SP unit
        textView.setTextColor(0xFF000000); // Black
        textView.setPadding(
            dpToPx(context, HORIZONTAL_PADDING_DP),
            dpToPx(context, VERTICAL_PADDING_DP),
            dpToPx(context, HORIZONTAL_PADDING_DP),
            dpToPx(context, VERTICAL_PADDING_DP)
        );
        textView.setMaxLines(2);
        textView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), textView, 500);
        LayoutParams textParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        textParams.gravity = android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL;
        addView(textView, textParams);

        // Setup gesture detector for swipe up
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Raw screen Y is used because the view itself is translated while dragging.
                // View-relative Y would shift under the finger.
                startY = e.getRawY();
                isDragging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is measured since the previous onScroll, so the 10px threshold applies
                // to a single step, not to the total drag. It is positive when the finger moves
                // up.
                if (!isDragging && Math.abs(distanceY) > 10) {
                    isDragging = true;
                }
                // The view follows the finger only on upward steps. Downward movement leaves the
                // translation where it was until release.
                if (isDragging && distanceY > 0) {
                    float deltaY = e2.getRawY() - startY;
                    if (deltaY < 0) { // Swipe up
                        setTranslationY(deltaY);
                        // Alpha fades in proportion to the drag. Example: height 195 and deltaY
                        // -65 give 1 - 65/195 ≈ 0.67.
                        setAlpha(1f + (deltaY / getHeight()));
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Requires isDragging, so a quick flick without enough scroll movement does not
                // hide the toast.
                if (isDragging && velocityY < -SWIPE_THRESHOLD) {
                    // Swipe up detected, hide toast
                    RightsToast.hide();
                    return true;
                }
                return false;
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pass event to gesture detector
                boolean handled = gestureDetector.onTouchEvent(event);

                if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // If dragging, check if we should hide or reset position
                    if (isDragging) {
                        // If dragged up more than a third of the height, hide
                        if (Math.abs(getTranslationY()) > getHeight() / 3) {
                            RightsToast.hide();
                        } else {
                            // Reset position
                            animate()
                                .translationY(0)
                                .alpha(1f)
                                .setDuration(200)
                                .start();
                        }
                        // Cleared so the next gesture starts as a non-drag until onScroll sees
                        // movement again.
                        isDragging = false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP && clickToClose) {
                        // If no drag and clickToClose is enabled, hide toast on click
                        RightsToast.hide();
                    }
                }

                // Return true to consume the event so it doesn't pass to underlying views
                // if we're handling it or if clickToClose is enabled
                return handled || clickToClose;
            }
        });
    }

    /**
     * Sets whether clicking the toast should close it.
     *
     * @param clickToClose If true, clicking the toast will close it. Default is false.
     */
    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    /**
     * Sets the love or coin count content for the toast
     *
     * @param loveCount The love/heart count (can be null if not needed)
     * @param coinCount The coin count (can be null if not needed)
     * @param levelUp   The new level, or 0 if there is no level up
     */
    public void setContent(Integer loveCount, Integer coinCount, int levelUp) {
        // Build the content text with spans
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();

        // Zero, negative or null counts add no icon. Only the love count gets the "+ " prefix.
        if (loveCount != null && loveCount > 0) {
            SpannableString loveSpan = RightsToastSpanHelper.createLoveSpan(getContext(), "+ " + loveCount);
            contentBuilder.append(loveSpan);
        }

        if (coinCount != null && coinCount > 0) {
            // Add separator if we have both love and coin
            if (contentBuilder.length() > 0) {
                // A single space separates the love and coin spans, and only when both are
                // present.
                contentBuilder.append(" ");
            }
            SpannableString coinSpan = RightsToastSpanHelper.createCoinSpan(getContext(), String.valueOf(coinCount));
            contentBuilder.append(coinSpan);
        }

        // The three spaces are added whenever any count span exists, even if no level or hearts
        // text follows.
        if (contentBuilder.length() > 0) {
            // Add space before level text
            contentBuilder.append("   ");
        }

        // Example: love 5, coin 3, level 2 gives "+ 5" with the heart, "3" with the coin, three
        // spaces, then "Level Up to 2".
        if (levelUp > 0) {
            String levelText = "Level Up to " + levelUp;
            SpannableString levelSpan = new SpannableString(levelText);
            levelSpan.setSpan(
                    new ForegroundColorSpan(0xFF000000), // Black
                    0,
                    levelText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            contentBuilder.append(levelSpan);
        } else if (loveCount != null) {
            String levelText = getContext().getString(R.string.not_get_hearts, loveCount);
            SpannableString levelSpan = new SpannableString(levelText);
            levelSpan.setSpan(
                    new ForegroundColorSpan(0xFF000000), // Black
                    0,
                    levelText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            contentBuilder.append(levelSpan);
        }

        textView.setText(contentBuilder);
    }

    /**
     * Sets the content for the toast (fallback for simple text display)
     */
    public void setContent(String content) {
        // Null becomes an empty string, so the toast shows no text but keeps its minimum height.
        String safeContent = content != null ? content : "";
        textView.setText(safeContent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ensure minimum height of 65dp
        int minHeightPx = dpToPx(getContext(), MIN_HEIGHT_DP);
        int measuredHeight = getMeasuredHeight();
        // setMeasuredDimension ignores the parent's spec, so the 65dp minimum holds even under an
        // exact or at-most spec smaller than it.
        if (measuredHeight < minHeightPx) {
            setMeasuredDimension(getMeasuredWidth(), minHeightPx);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Get the actual layout dimensions
        int layoutWidth = right - left;
        int layoutHeight = bottom - top;
        
        // Layout background to match our full dimensions
        if (blurBackgroundView != null) {
            // The background is measured with height 0 but is laid out here over the full toast,
            // including any extra height from the minimum.
            blurBackgroundView.layout(0, 0, layoutWidth, layoutHeight);
        }
        
        // Layout text with proper gravity handling
        if (textView != null) {
            LayoutParams params = (LayoutParams) textView.getLayoutParams();
            
            // Get text view's measured dimensions
            int textWidth = textView.getMeasuredWidth();
            int textHeight = textView.getMeasuredHeight();
            
            // Calculate vertical position based on gravity
            int textTop = 0;
            // Only vertical gravity is read. The text is always placed at x 0 with its measured
            // width, whatever the horizontal gravity flag.
            if ((params.gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK) == android.view.Gravity.CENTER_VERTICAL) {
                // Example: toast height 195 and text height 101 give textTop 47.
                textTop = (layoutHeight - textHeight) / 2;
            }
            
            // Layout the text view at the calculated position
            textView.layout(0, textTop, textWidth, textTop + textHeight);
        }
    }

    /**
     * Converts dp to pixels for consistent DPI handling
     */
    private int dpToPx(Context context, int dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    /**
     * Rounded translucent white background behind the toast content
     */
    private static class BlurBackgroundView extends View {
        private int cornerRadiusPx;

        public BlurBackgroundView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            cornerRadiusPx = dpToPx(context, CORNER_RADIUS_DP);

            // Create translucent background with corner radius
            android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
            drawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
            // Alpha 0xB3 is 179 of 255, about 70% opacity.
            drawable.setColor(0xB3FFFFFF); // translucent white
            drawable.setCornerRadius(cornerRadiusPx);
            androidx.core.view.ViewCompat.setBackground(this, drawable);

            setVisibility(VISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is measured as exactly 0; the parent lays the background out to its full size
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
        }

        /**
         * Converts dp to pixels for consistent DPI handling
         */
        private int dpToPx(Context context, int dp) {
            // Rounds to the nearest pixel. Example: 18dp at density 2.75 is 49.5, which rounds to
            // 50px.
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }
    }
}
