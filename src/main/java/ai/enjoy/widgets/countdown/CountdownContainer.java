/*
 * Places countdown badges in the container's top-right corner in columns of up to MAX_ROW_COUNT
 * items, filling each column top to bottom and adding new columns to the left. A badge's slot is
 * set through topMargin and rightMargin under TOP|END gravity, computed from the layout params of
 * the badges before it in countdownViews, so list order is display order. When a countdown
 * finishes, its badge removes itself and every remaining badge gets its slot recomputed, so gaps
 * close.
 */
package ai.enjoy.widgets.countdown;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 倒计时容器
 * 管理多个CountdownView的位置排列
 * 从右上角开始，从上到下、从右到左排列
 */
public class CountdownContainer extends FrameLayout {
    private static final String TAG = "CountdownContainer";

    // 配置参数
    private static final int SPACING_DP = 12;    // 间距(dp)
    /**
     * Number of badges per column; index 10 starts the second column.
     */
    private static final int MAX_ROW_COUNT = 10; // 每列最多显示的倒计时数量
    private static final int ITEM_SIZE_DP = 32;  // 倒计时项目大小(dp)（默认样式）
    /**
     * Layout size for every badge whatever its style; because the container gives exact pixel
     * params, this overrides the badge's own measured size.
     */
    private static final int COMPACT_ITEM_SIZE_DP = 32;  // 简洁样式布局大小(dp)

    // 倒计时列表
    private List<CountdownView> countdownViews = new ArrayList<>();

    public CountdownContainer(Context context) {
        this(context, null);
    }

    public CountdownContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 设置容器背景透明
        setBackground(null);
    }

    /**
     * 添加一个倒计时（默认样式）
     * @param seconds 倒计时秒数
     */
    public void addCountdown(int seconds) {
        if (seconds <= 0) {
            XLog.tag(TAG).w("addCountdown: invalid seconds=%d", seconds);
            return;
        }
        createCountdownView(seconds, CountdownView.STYLE_DEFAULT);
    }

    /**
     * 添加一个简洁样式的倒计时（不绘制进度边框）
     * @param displaySeconds 倒计时秒数
     */
    public void showCompact(int displaySeconds) {
        if (displaySeconds <= 0) {
            XLog.tag(TAG).w("showCompact: invalid seconds=%d", displaySeconds);
            return;
        }
        createCountdownView(displaySeconds, CountdownView.STYLE_COMPACT);
    }

    private void createCountdownView(int seconds, int style) {
        CountdownView countdownView = new CountdownView(getContext());
        countdownView.setStyle(style);

        // The new badge's index is the current count: index 23 gives row 2 and col 3, the third
        // column from the right and the fourth slot from the top.
        int index = countdownViews.size();
        int row = index / MAX_ROW_COUNT;  // 列索引（从右到左）
        int col = index % MAX_ROW_COUNT;  // 行索引（从上到下）
        int itemSize = itemSizeDpForStyle(style);
        int spacingPx = dpToPx(SPACING_DP);
        // Passing index as the count limits the width lookup to badges already added; with 32dp
        // columns, index 23 gets 2 × (32dp + 12dp) = 88dp.
        int columnOffsetPx = columnXOffset(row, index, spacingPx);
        // With 32dp badges, col 3 gets a top margin of 3 × (32dp + 12dp) = 132dp.
        int topMarginPx = rowYOffset(row, col, spacingPx);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                dpToPx(itemSize),
                dpToPx(itemSize)
        );
        layoutParams.topMargin = topMarginPx;
        layoutParams.rightMargin = columnOffsetPx;
        layoutParams.gravity = Gravity.TOP | Gravity.END;

        addView(countdownView, layoutParams);
        // The badge joins the list only after its offsets are computed, so it never counts toward
        // its own position.
        countdownViews.add(countdownView);

        // On completion the badge removes itself, which triggers a rearrangement.
        countdownView.setOnCompleteListener(() -> removeCountdownView(countdownView));
        countdownView.startCountdown(seconds);

        XLog.tag(TAG).d("createCountdownView: added countdown at position (%d, %d), total=%d, style=%d",
                row, col, countdownViews.size(), style);
    }

    /**
     * The style argument is not used; both styles get the same size.
     */
    private static int itemSizeDpForStyle(int style) {
        return COMPACT_ITEM_SIZE_DP;
    }

    /**
     * Widest positive layout width among the badges of column row, counting only indices below
     * countSnapshot; an empty column yields 0.
     */
    private int columnWidth(int row, int countSnapshot) {
        int first = row * MAX_ROW_COUNT;
        int max = 0;
        for (int j = 0; j < MAX_ROW_COUNT; j++) {
            int idx = first + j;
            if (idx >= countSnapshot) break;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) countdownViews.get(idx).getLayoutParams();
            if (layoutParams != null && layoutParams.width > 0) {
                max = Math.max(max, layoutParams.width);
            }
        }
        return max;
    }

    /**
     * Right margin for column row: the widths of all columns to its right, each followed by one
     * spacing.
     */
    private int columnXOffset(int row, int countSnapshot, int spacingPx) {
        int sum = 0;
        for (int k = 0; k < row; k++) {
            sum += columnWidth(k, countSnapshot) + spacingPx;
        }
        return sum;
    }

    /**
     * Each earlier badge in the same column adds its height, or 32dp when its params have no
     * positive height, plus one spacing.
     */
    private int rowYOffset(int row, int col, int spacingPx) {
        int rowFirstIndex = row * MAX_ROW_COUNT;
        int topMarginPx = 0;
        for (int i = 0; i < col; i++) {
            int idx = rowFirstIndex + i;
            if (idx >= countdownViews.size()) break;
            FrameLayout.LayoutParams existingParams = (FrameLayout.LayoutParams) countdownViews.get(idx).getLayoutParams();
            int h = existingParams != null && existingParams.height > 0
                    ? existingParams.height
                    : dpToPx(COMPACT_ITEM_SIZE_DP);
            topMarginPx += h + spacingPx;
        }
        return topMarginPx;
    }

    /**
     * 移除倒计时View
     */
    private void removeCountdownView(CountdownView countdownView) {
        // A badge that is not in the list, such as one already removed, is only logged.
        int index = countdownViews.indexOf(countdownView);
        if (index < 0) {
            XLog.tag(TAG).w("removeCountdownView: view not found in list");
            return;
        }

        // 停止倒计时
        countdownView.stopTimer();

        // 从列表中移除
        countdownViews.remove(index);
        removeView(countdownView);

        // 重新排列剩余的倒计时View
        rearrangeCountdownViews();

        XLog.tag(TAG).d("removeCountdownView: removed countdown at index %d, remaining=%d", index, countdownViews.size());
    }

    /**
     * 重新排列倒计时View位置
     */
    private void rearrangeCountdownViews() {
        if (countdownViews.isEmpty()) {
            return;
        }

        int spacingPx = dpToPx(SPACING_DP);
        int countSnapshot = countdownViews.size();

        for (int i = 0; i < countdownViews.size(); i++) {
            CountdownView countdownView = countdownViews.get(i);

            int row = i / MAX_ROW_COUNT;  // 列索引（从右到左）
            int col = i % MAX_ROW_COUNT;  // 行索引（从上到下）

            // Slots are recomputed from scratch for every index: after index 0 is removed from
            // three badges, the old index 1 gets topMargin 0.
            int topMarginPx = rowYOffset(row, col, spacingPx);
            int columnOffsetPx = columnXOffset(row, countSnapshot, spacingPx);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) countdownView.getLayoutParams();
            if (layoutParams != null) {
                // 先重置任何可能的平移，避免动画叠加
                countdownView.animate()
                    .translationX(0)
                    .translationY(0)
                    .setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();

                // 再设置新的位置
                layoutParams.topMargin = topMarginPx;
                layoutParams.rightMargin = columnOffsetPx;
                countdownView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 清除所有倒计时
     */
    public void clearAllCountdowns() {
        // Timers are stopped before removal so no completion callback fires for a badge that has
        // already been taken out.
        for (CountdownView countdownView : countdownViews) {
            countdownView.stopTimer();
            removeView(countdownView);
        }
        countdownViews.clear();
        XLog.tag(TAG).d("clearAllCountdowns: all countdowns cleared");
    }

    /**
     * 获取当前倒计时数量
     */
    public int getCountdownCount() {
        return countdownViews.size();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 停止所有倒计时
        for (CountdownView countdownView : countdownViews) {
            countdownView.stopTimer();
        }
    }

    // 工具方法
    private int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}
