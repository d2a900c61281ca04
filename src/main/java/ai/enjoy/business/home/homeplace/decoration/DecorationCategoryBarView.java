/*
 * Decoration-mode bottom category bar. A FrameLayout clipped to rounded top corners holds an
 * EdgeFadedFrameLayout, which wraps a horizontal RecyclerView backed by
 * DecorationCategoryBarAdapter. Adapter clicks, selectIndex, selectByPosition, selectNext and
 * selectPrevious all go through applySelection. That method updates the adapter, centres the
 * selected row, and calls the OnCategorySelectedListener only when asked, only when the index
 * really changed, and never while setCategories is running. User clicks notify the listener, while
 * the two-argument select methods only update the visuals.
 */
package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.EdgeFadedFrameLayout;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 装修模式底部分类栏。
 * <ul>
 *     <li>容器：顶部圆角裁剪，两端淡出</li>
 *     <li>内容：横向 RecyclerView，左右留白由 padding 控制</li>
 *     <li>选中态：高亮背景 + 白色图标/文字；未选中：仅图标</li>
 * </ul>
 * 对外：
 * <ul>
 *     <li>{@link #selectNext()} / {@link #selectPrevious()} 切换相邻分类</li>
 *     <li>{@link #setOnCategorySelectedListener} 分类选中变化的统一出口</li>
 * </ul>
 */
public class DecorationCategoryBarView extends FrameLayout {

    /**
     * Sizes in dp, converted to pixels once in the constructor.
     */
    private static final int BAR_HEIGHT_DP = 56;
    private static final int TOP_CORNER_RADIUS_DP = 20;
    private static final int HORIZONTAL_PADDING_DP = 32;
    private static final int VERTICAL_PADDING_DP = 10;
    private static final int ITEM_SPACING_DP = 12;

    private final DecorationCategoryBarAdapter adapter;
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final EdgeFadedFrameLayout edgeFadeContainer;
    private final int horizontalPaddingPx;
    private final int itemSpacingPx;
    /**
     * True only while setCategories swaps the list, so any selection reached during that swap does
     * not reach the listener.
     */
    private boolean suppressSelectionCallback;

    @Nullable
    private OnCategorySelectedListener selectionListener;

    /**
     * 分类选中回调。返回的 index 是 adapter 当前 dataset 下的 0-based 位置。
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(int adapterIndex, @NonNull DecorationCategoryItem item);
    }

    public DecorationCategoryBarView(@NonNull Context context) {
        this(context, null);
    }

    public DecorationCategoryBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecorationCategoryBarView(@NonNull Context context,
                                     @Nullable AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        horizontalPaddingPx = DensityUtil.dpToPx(context, HORIZONTAL_PADDING_DP);
        int verticalPaddingPx = DensityUtil.dpToPx(context, VERTICAL_PADDING_DP);
        itemSpacingPx = DensityUtil.dpToPx(context, ITEM_SPACING_DP);

        setBackgroundResource(R.drawable.bg_decoration_category_bar);
        // 顶部圆角裁剪
        int topRadiusPx = DensityUtil.dpToPx(context, TOP_CORNER_RADIUS_DP);
        applyTopRoundedClip(topRadiusPx);

        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setHorizontalScrollBarEnabled(false);
        // With clipping off, rows keep drawing inside the 32dp side padding while they scroll,
        // instead of being cut at the padding edge.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(horizontalPaddingPx, verticalPaddingPx,
                horizontalPaddingPx, verticalPaddingPx);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DecorationCategoryBarAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new CategorySpacingDecoration());

        // 在 RecyclerView 外再叠一层「两端淡出」，淡出目标色取分类栏背景色
        edgeFadeContainer = new EdgeFadedFrameLayout(context);
        // The fade uses the bar's own background colour so the list blends into the bar at both
        // ends.
        edgeFadeContainer.setFadeColor(
                androidx.core.content.ContextCompat.getColor(context,
                        R.color.decoration_category_bar_bg));
        edgeFadeContainer.setTopCornerRadius(topRadiusPx);
        edgeFadeContainer.setContentView(recyclerView);

        int heightPx = DensityUtil.dpToPx(context, BAR_HEIGHT_DP);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, heightPx);
        addView(edgeFadeContainer, lp);

        // Clicks are bounds-checked against the current item count and are the one path here that
        // always asks for the listener callback.
        adapter.setOnCategoryClickListener(index -> {
            if (index >= 0 && index < adapter.getItemCount()) {
                // 用户手动点击：触发 callback
                selectIndex(index, true, true);
            }
        });
    }

    // ---------- 对外 API ----------

    public void setOnCategorySelectedListener(@Nullable OnCategorySelectedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * 设置分类列表，设置过程中不触发选中回调。
     */
    public void setCategories(@NonNull List<DecorationCategoryItem> categories) {
        // Selection changes caused by the list swap, such as a reset to 0 in the adapter, happen
        // silently and produce no callback.
        suppressSelectionCallback = true;
        adapter.setItems(categories);
        suppressSelectionCallback = false;
        // Posted so the fade edges are recomputed after the RecyclerView has laid out the new
        // items.
        recyclerView.post(edgeFadeContainer::refreshFadeEdges);
    }

    public int getSelectedIndex() {
        return adapter.getSelectedIndex();
    }

    public int getCategoryCount() {
        return adapter.getItemCount();
    }

    @Nullable
    public DecorationCategoryItem getSelectedItem() {
        int idx = adapter.getSelectedIndex();
        // Returns null when nothing is selected.
        if (idx < 0 || idx >= adapter.getItemCount()) {
            return null;
        }
        return adapter.getItems().get(idx);
    }

    /**
     * 选中指定 adapter 索引，不触发 {@link OnCategorySelectedListener}。
     */
    public void selectIndex(int index, boolean smoothScroll) {
        selectIndex(index, smoothScroll, false);
    }

    /**
     * 选中指定 adapter 索引并可选触发 {@link OnCategorySelectedListener}。
     * @param notifyListener true=走 callback；false=仅更新视觉
     */
    public void selectIndex(int index, boolean smoothScroll, boolean notifyListener) {
        applySelection(index, true, smoothScroll, notifyListener);
    }

    /**
     * 按 {@link DecorationCategoryItem#getPosition()} 选中，不触发 {@link OnCategorySelectedListener}。
     */
    public void selectByPosition(int categoryPosition, boolean smoothScroll) {
        selectByPosition(categoryPosition, smoothScroll, false);
    }

    /**
     * 按 {@link DecorationCategoryItem#getPosition()} 选中。
     * @param notifyListener 同 {@link #selectIndex(int, boolean, boolean)}
     */
    public void selectByPosition(int categoryPosition, boolean smoothScroll, boolean notifyListener) {
        // A position value with no matching item leaves the selection as it was.
        int index = adapter.indexOfPosition(categoryPosition);
        if (index != RecyclerView.NO_POSITION) {
            applySelection(index, true, smoothScroll, notifyListener);
        }
    }

    /** 选中下一分类。已到尾部返回 false。 */
    public boolean selectNext() {
        // With no selection (-1), next is 0, so the first category is selected if the list is not
        // empty. This method always smooth-scrolls and notifies.
        int current = adapter.getSelectedIndex();
        int next = current + 1;
        if (next >= adapter.getItemCount()) {
            return false;
        }
        applySelection(next, true, true, true);
        return true;
    }

    /** 选中上一分类。已到头部返回 false。 */
    public boolean selectPrevious() {
        // Returns false both at index 0 and when nothing is selected, since -1 - 1 is below 0.
        int current = adapter.getSelectedIndex();
        int prev = current - 1;
        if (prev < 0) {
            return false;
        }
        applySelection(prev, true, true, true);
        return true;
    }

    // ---------- 内部 ----------

    private void applySelection(int index, boolean animateView, boolean smoothScrollView,
                                boolean notifyListener) {
        // When the index changes, the scroll is posted so it runs after the rebound rows are laid
        // out. When it is unchanged and smooth scrolling is asked, the row is re-centred at once.
        // The listener fires only for a real change that is in range and not suppressed, so an
        // out-of-range index clears the selection silently.
        int previous = adapter.getSelectedIndex();
        adapter.setSelectedIndex(index, animateView);
        if (previous != index) {
            recyclerView.post(() -> scrollSelectedToVisible(smoothScrollView));
        } else if (smoothScrollView) {
            scrollSelectedToVisible(true);
        }
        if (!notifyListener) return;
        if (previous == index) return;
        if (suppressSelectionCallback) return;
        if (selectionListener != null && index >= 0 && index < adapter.getItemCount()) {
            selectionListener.onCategorySelected(index, adapter.getItems().get(index));
        }
    }

    /**
     * Centres the selected row inside the padded content area. If the row has no view yet, it
     * jumps there and retries on the next frame. Example: width 400 with 32px padding on each side
     * gives a view centre of 32 + 336 / 2 = 200; a row spanning 300–360 has centre 330, so it
     * scrolls by dx = 130.
     */
    private void scrollSelectedToVisible(boolean smooth) {
        int selected = adapter.getSelectedIndex();
        if (selected < 0) return;
        View target = layoutManager.findViewByPosition(selected);
        if (target == null) {
            recyclerView.scrollToPosition(selected);
            recyclerView.post(() -> scrollSelectedToVisible(smooth));
            return;
        }
        int targetCenter = (target.getLeft() + target.getRight()) / 2;
        int viewCenter = recyclerView.getPaddingLeft()
                + (recyclerView.getWidth()
                - recyclerView.getPaddingLeft()
                - recyclerView.getPaddingRight()) / 2;
        int dx = targetCenter - viewCenter;
        if (smooth) {
            recyclerView.smoothScrollBy(dx, 0);
        } else {
            recyclerView.scrollBy(dx, 0);
        }
    }

    private void applyTopRoundedClip(int radiusPx) {
        float r = (float) radiusPx;
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // No outline is set until the view has a real size, because a zero-size path would
                // clip everything.
                if (view.getWidth() <= 0 || view.getHeight() <= 0) return;
                Path path = buildTopRoundedPath(view.getWidth(), view.getHeight(), r);
                // Uses setPath on API 30 and up and setConvexPath before that; the top-rounded
                // rectangle is convex, which the older call requires.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    outline.setPath(path);
                } else {
                    outline.setConvexPath(path);
                }
            }
        });
    }

    private static Path buildTopRoundedPath(float width, float height, float r) {
        // Eight values give x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the two top corners are rounded.
        float[] radii = new float[]{
                r, r, r, r,
                0, 0, 0, 0
        };
        Path path = new Path();
        path.addRoundRect(0, 0, width, height, radii, Path.Direction.CW);
        return path;
    }

    /**
     * 分类项之间的间距。左右端无额外 margin —— 左右间距完全由 RecyclerView 的 padding（HORIZONTAL_PADDING_DP）控制。
     */
    private final class CategorySpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                                   @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // The first item gets no offset and each later item gets itemSpacingPx on its left, so
            // three items have gaps only before the second and third. Views with no adapter
            // position are left unchanged.
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) return;
            if (position > 0) {
                outRect.left = itemSpacingPx;
            }
        }
    }
}
