/*
 * A horizontally scrolling row of TopHeroCardView cards, built from a list of TopHeroCardItemData.
 * Each setData call rebuilds every card in one lazily created LinearLayout. The layout is added
 * only once, because a HorizontalScrollView accepts a single direct child. Each card's add and
 * item clicks are forwarded to OnTopHeroActionListener together with the item and its index.
 */
package ai.enjoy.business.home.homepage.widgets;

import ai.enjoy.business.home.homepage.vo.TopHeroCardItemData;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

public class TopHeroCardSectionView extends HorizontalScrollView {

    private LinearLayout container;
    private List<TopHeroCardItemData> items;
    /**
     * Read when a click happens, so it may be set before or after setData.
     */
    private OnTopHeroActionListener listener;

    public interface OnTopHeroActionListener {
        void onItemAddClick(TopHeroCardItemData item, int position);
        void onItemClick(TopHeroCardView topHeroCardView, TopHeroCardItemData item, int position);
    }

    public TopHeroCardSectionView(Context context) {
        super(context);
        init(context);
    }

    public TopHeroCardSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopHeroCardSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Hides the scrollbar and overscroll glow so only the cards are visible while scrolling.
     */
    private void init(Context context) {
        setScrollBarSize(0);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * The container's 4dp side padding plus each card's 4dp start and end margins gives 8dp at the
     * outer edges and 8dp between neighbouring cards. Existing cards are removed before
     * rebuilding; a null list leaves the row empty.
     */
    public void setData(List<TopHeroCardItemData> items) {
        this.items = items;

        if (container == null) {
            container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setPadding(DensityUtil.dpToPx(4), 0, DensityUtil.dpToPx(4), 0);
            addView(container);
        }

        container.removeAllViews();

        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            TopHeroCardItemData item = items.get(i);
            View itemView = createItemView(item, i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(DensityUtil.dpToPx(4));
            params.setMarginEnd(DensityUtil.dpToPx(4));
            itemView.setLayoutParams(params);
            container.addView(itemView);
        }
    }

    /**
     * The item and position are captured when the card is created, so they stay fixed until the
     * next setData rebuilds the cards.
     */
    private View createItemView(TopHeroCardItemData item, int position) {
        TopHeroCardView itemView = new TopHeroCardView(getContext());
        itemView.bind(item);
        itemView.setOnActionListener(new TopHeroCardView.onActionListener() {
            @Override
            public void onAddClick() {
                if (listener != null) {
                    listener.onItemAddClick(item, position);
                }
            }

            @Override
            public void onItemClick() {
                if (listener != null) {
                    listener.onItemClick(itemView, item, position);
                }
            }
        });
        return itemView;
    }

    public void setOnTopHeroActionListener(OnTopHeroActionListener listener) {
        this.listener = listener;
    }
}
