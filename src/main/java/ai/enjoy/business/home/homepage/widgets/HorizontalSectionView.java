/*
 * A vertical section with a title row, an optional action label and a horizontally scrolling row
 * of item views. setAdapter rebuilds the row by asking the adapter for one view per data item in
 * list order, so each child index equals its data index. getItemViewAt and getItemCount read that
 * row back. Title and action taps go to one OnActionClickListener, which is looked up at tap time
 * so it may be set after init.
 */
package ai.enjoy.business.home.homepage.widgets;

import ai.enjoy.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 通用的水平滚动区域组件
 * 支持标题、右侧操作文案、可滚动的内容区域
 */
public class HorizontalSectionView extends LinearLayout {

    private TextView titleText;
    private TextView actionText;
    private HorizontalScrollView scrollView;
    private LinearLayout contentContainer;

    private String title;
    private String actionLabel;
    private boolean scrollable = true;

    // 数据适配器接口
    public interface SectionItemAdapter<T> {
        /**
         * Called once per item during setAdapter with the content row as parent; this class adds
         * the returned view itself, so the view must not already have a parent or addView throws.
         */
        View createItemView(ViewGroup parent, T data, int position);

        @Deprecated
        void onItemClick(T data, int position);
    }

    private SectionItemAdapter<?> adapter;

    public HorizontalSectionView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.layout_horizontal_section, this, true);

        titleText = findViewById(R.id.sectionTitle);
        actionText = findViewById(R.id.actionText);
        scrollView = findViewById(R.id.scrollView);
        contentContainer = findViewById(R.id.contentContainer);

        // 设置标题点击监听
        titleText.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onTitleClick();
            }
        });

        // 设置操作文案点击监听
        actionText.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onActionClick();
            }
        });
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        this.title = title;
        titleText.setText(title);
    }

    /**
     * 设置右侧操作文案
     */
    public void setActionLabel(String label) {
        this.actionLabel = label;
        // A null or empty label hides the action text entirely, so it takes no space in the title
        // row.
        if (label != null && !label.isEmpty()) {
            actionText.setText(label);
            actionText.setVisibility(VISIBLE);
        } else {
            actionText.setVisibility(GONE);
        }
    }

    /**
     * 设置是否可滚动
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        if (!scrollable) {
            // Consuming every touch keeps the HorizontalScrollView from handling drags, so the
            // user cannot scroll it.
            scrollView.setOnTouchListener((v, event) -> true);
        }
    }

    /**
     * 设置数据适配器
     */
    public <T> void setAdapter(SectionItemAdapter<T> adapter, List<T> data) {
        this.adapter = adapter;
        // Old children are removed before the empty check, so passing null or an empty list clears
        // the row.
        contentContainer.removeAllViews();

        if (data == null || data.isEmpty()) {
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            T item = data.get(i);
            View itemView = adapter.createItemView(contentContainer, item, i);
            contentContainer.addView(itemView);
        }
    }

    /**
     * 获取指定位置的 item view
     */
    public View getItemViewAt(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= contentContainer.getChildCount()) {
            return null;
        }
        return contentContainer.getChildAt(position);
    }

    /**
     * 获取数据项数量
     */
    public int getItemCount() {
        return contentContainer.getChildCount();
    }

    // 事件监听器接口
    public interface OnActionClickListener {
        void onTitleClick();

        void onActionClick();
    }

    private OnActionClickListener actionListener;

    /**
     * 设置操作点击监听器
     */
    public void setOnActionClickListener(OnActionClickListener listener) {
        this.actionListener = listener;
    }
}
