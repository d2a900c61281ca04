/*
 * Shows a horizontal strip of rounded text chips that drifts on its own and can still be dragged
 * and tapped. setItems copies the data, builds one TextView per item inside a single horizontal
 * LinearLayout, and schedules scrolling. Scrolling is a Runnable on a main-thread Handler that
 * moves 2 px and reposts itself every 16 ms. At the end it jumps back to the start and waits a
 * second before going again. Touch, attach, detach and visibility changes stop the loop or restart
 * it after a one-second delay, and each restart first removes any pending run.
 */
package ai.enjoy.business.guide.sheet.widgets;

import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto scroll view - Supports horizontal auto scrolling and touch dragging.
 */
public class AutoScrollView extends HorizontalScrollView {

    private LinearLayout containerLayout;
    private List<ScrollItem> items;
    private Handler handler;
    private Runnable autoScrollRunnable;
    /**
     * isUserTouching blocks the Runnable while a finger is down. isAutoScrolling is set by each
     * scroll step, cleared by stopAutoScroll, and checked by startAutoScroll.
     */
    private boolean isUserTouching = false;
    private boolean isAutoScrolling = false;

    // Pixels scrolled per step, step interval in ms (about 60fps), and delay before auto scrolling
    private static final int SCROLL_SPEED = 2;
    private static final int SCROLL_INTERVAL = 16;
    private static final long AUTO_SCROLL_DELAY = 1000;

    // Adjustable parameters (dp / sp)
    private int itemCornerRadius = 30;      // Corner radius
    private int itemPaddingHorizontal = 24;  // Horizontal inner padding
    private int itemPaddingVertical = 16;   // Vertical inner padding
    private int itemMarginEnd = 12;         // Item right margin
    private int textSize = 18;              // Font size in sp
    private int textColor = Color.WHITE;    // White text

    private OnItemClickListener onItemClickListener;

    public AutoScrollView(Context context) {
        super(context);
        init();
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        items = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());

        // Create the internal LinearLayout
        containerLayout = new LinearLayout(getContext());
        containerLayout.setOrientation(LinearLayout.HORIZONTAL);
        containerLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Add start and end padding
        int sidePadding = dpToPx(16);
        containerLayout.setPadding(sidePadding, 0, sidePadding, 0);

        // The container wraps its width so it can grow past the view and give HorizontalScrollView
        // a range to scroll. Its 16dp side padding counts in that range.
        addView(containerLayout, new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        // Disable horizontal scrollbar display.
        setHorizontalScrollBarEnabled(false);

        // Auto scroll logic
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // If a finger is down or the list is empty, the Runnable ends without reposting,
                // so the loop stays stopped until something schedules it again.
                if (!isUserTouching && items.size() > 0) {
                    performAutoScroll();
                }
            }
        };

        // Listen for touch events
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to HorizontalScrollView, so manual dragging
                // still works. On release, auto scrolling resumes only after the one-second delay.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isUserTouching = true;
                        stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isUserTouching = false;
                        scheduleAutoScroll();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Set data.
     */
    public void setItems(List<ScrollItem> items) {
        // The items are copied into the view's own list, so later adding or removing in the
        // caller's list does not change it. A null list is treated as empty.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        refreshViews();
        scheduleAutoScroll();
    }

    /**
     * Set click listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Refresh views.
     */
    private void refreshViews() {
        // All chips are rebuilt from scratch, and each click listener captures that chip's index
        // and item.
        containerLayout.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            ScrollItem item = items.get(i);
            final int position = i;

            TextView itemView = createItemView(item);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, item);
                    }
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Add right margin (gap), without adding it to the last item.
            if (i < items.size() - 1) {
                params.rightMargin = dpToPx(itemMarginEnd);
            }

            containerLayout.addView(itemView, params);
        }
    }

    /**
     * Create an Item view.
     */
    private TextView createItemView(ScrollItem item) {
        TextView textView = new TextView(getContext());
        textView.setText(item.getText());
        textView.setTextColor(textColor);
        // Text size is applied in sp, while the padding and corner radius below go through dpToPx.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false); // Remove extra font padding.

        // Font weight 700
        UIUtil.applyHindTypefaceWithWeight(getContext(), textView, 700);

        // Inner padding
        int paddingH = dpToPx(itemPaddingHorizontal);
        int paddingV = dpToPx(itemPaddingVertical);
        textView.setPadding(paddingH, paddingV, paddingH, paddingV);

        // Rounded background
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dpToPx(itemCornerRadius));
        background.setColor(item.getBackgroundColor());

        textView.setBackground(background);

        return textView;
    }

    /**
     * Execute auto scrolling.
     */
    private void performAutoScroll() {
        // maxScrollX is the content width minus the visible width. For example, a 1200 px range in
        // a 400 px view gives 800, which takes about 400 steps of 2 px, roughly 6.4 s. When the
        // content is narrower than the view the value is negative, so every run takes the reset
        // branch and repeats once a second.
        int currentScrollX = getScrollX();
        int maxScrollX = computeHorizontalScrollRange() - getWidth();

        // Return to the start when the end is reached.
        if (currentScrollX >= maxScrollX) {
            smoothScrollTo(0, 0);
            handler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
        } else {
            smoothScrollBy(SCROLL_SPEED, 0);
            handler.postDelayed(autoScrollRunnable, SCROLL_INTERVAL);
        }

        // Marks the loop as running so startAutoScroll does not post a second copy.
        isAutoScrolling = true;
    }

    /**
     * Schedule the next auto scroll.
     */
    private void scheduleAutoScroll() {
        // Removing pending runs first keeps a single loop queued. Without it, each call would add
        // another loop and speed scrolling up.
        stopAutoScroll();
        handler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
    }

    /**
     * Stop auto scrolling.
     */
    private void stopAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable);
        isAutoScrolling = false;
    }

    /**
     * Manually start auto scrolling.
     */
    public void startAutoScroll() {
        // Unlike scheduleAutoScroll, this posts with no delay. It does so only when no step has
        // run since the last stop and there are items.
        if (!isAutoScrolling && items.size() > 0) {
            stopAutoScroll();
            handler.post(autoScrollRunnable);
        }
    }

    /**
     * Manually stop auto scrolling.
     */
    public void pauseAutoScroll() {
        stopAutoScroll();
    }

    /**
     * Manually resume auto scrolling.
     */
    public void resumeAutoScroll() {
        scheduleAutoScroll();
    }

    /**
     * Set the item corner radius.
     */
    public void setItemCornerRadius(int radius) {
        // Style setters only store the value. Chips already shown keep their look until setItems
        // rebuilds them.
        this.itemCornerRadius = radius;
    }

    public void setItemPadding(int horizontal, int vertical) {
        this.itemPaddingHorizontal = horizontal;
        this.itemPaddingVertical = vertical;
    }

    public void setItemMargin(int margin) {
        this.itemMarginEnd = margin;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    /**
     * Scrolling starts one second after the view is attached and stops on detach, which removes
     * any queued Runnable.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than VISIBLE, including INVISIBLE, stops the loop. Becoming visible
        // restarts it after the usual delay.
        if (visibility == VISIBLE) {
            scheduleAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    /**
     * Scroll item data.
     */
    public static class ScrollItem {
        /**
         * Plain holder of the chip label and the colour int used to fill its background.
         */
        private String text;
        private int backgroundColor;

        public ScrollItem(String text, int backgroundColor) {
            this.text = text;
            this.backgroundColor = backgroundColor;
        }

        public String getText() {
            return text;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }
    }

    /**
     * Click listener.
     */
    public interface OnItemClickListener {
        /**
         * position is the item's index in the list given to the latest setItems call.
         */
        void onItemClick(int position, ScrollItem item);
    }
}
