/*
 * Supplies the rows of a horizontal category bar, each built in code as a LinearLayout holding an
 * icon-font view and a title. Only the row at selectedIndex gets the highlight background, white
 * colours, visible title and wrap-content width; every other row collapses to a 30dp icon-only
 * cell. setItems replaces the private list, and setSelectedIndex moves the single selected index
 * and, when asked, rebinds only the old and new rows. Clicks are reported by adapter position to
 * one listener, which decides whether to select.
 */
package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

final class DecorationCategoryBarAdapter extends RecyclerView.Adapter<DecorationCategoryBarAdapter.CategoryViewHolder> {

    interface OnCategoryClickListener {
        void onCategoryClick(int adapterPosition);
    }

    private final List<DecorationCategoryItem> items = new ArrayList<>();
    /**
     * NO_POSITION means no row is selected, which is also the starting state.
     */
    private int selectedIndex = RecyclerView.NO_POSITION;
    private OnCategoryClickListener clickListener;

    void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Keeps the current selection if it is still in range; otherwise it falls back to the first
     * row, or to none for an empty list. Example: selection 4 with a new 3-item list becomes 0,
     * while an unselected bar stays unselected.
     */
    void setItems(@NonNull List<DecorationCategoryItem> newItems) {
        items.clear();
        items.addAll(newItems);
        if (selectedIndex >= items.size()) {
            selectedIndex = items.isEmpty() ? RecyclerView.NO_POSITION : 0;
        }
        // The whole list may have changed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    List<DecorationCategoryItem> getItems() {
        // Hands out the adapter's own list, not a copy, so callers see later setItems changes.
        return items;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * An empty list or an out-of-range index clears the selection. With animate false only the
     * field changes and rows keep their old look until their next bind. Example: moving from 2 to
     * 5 with animate rebinds row 2, then row 5.
     */
    void setSelectedIndex(int index, boolean animate) {
        if (items.isEmpty() || index < 0 || index >= items.size()) {
            int old = selectedIndex;
            selectedIndex = RecyclerView.NO_POSITION;
            if (animate && old != RecyclerView.NO_POSITION) {
                notifyItemChanged(old);
            }
            return;
        }
        if (selectedIndex == index) {
            if (animate) {
                notifyItemChanged(index);
            }
            return;
        }
        int old = selectedIndex;
        selectedIndex = index;
        if (!animate) {
            return;
        }
        if (old != RecyclerView.NO_POSITION) {
            notifyItemChanged(old);
        }
        notifyItemChanged(selectedIndex);
    }

    /**
     * Linear search that maps an item's own position value to its list index, returning the first
     * match or NO_POSITION when none has that value.
     */
    int indexOfPosition(int categoryPosition) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPosition() == categoryPosition) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The padding set on the container here is overwritten in onBindViewHolder according to
        // selection state. The MATCH_PARENT height makes each row fill the bar's height.
        Context ctx = parent.getContext();
        IconFontView iconView = new IconFontView(ctx);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(ctx, 26), DensityUtil.dpToPx(ctx, 26));
        iconLp.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(iconLp);
        iconView.setTextSize(26);
        iconView.setIncludeFontPadding(false);

        TextView titleView = new TextView(ctx);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER_VERTICAL;
        titleLp.leftMargin = DensityUtil.dpToPx(ctx, 8);
        titleView.setLayoutParams(titleLp);
        titleView.setTextSize(16);
        UIUtil.applyHindTypefaceWithWeight(ctx, titleView, 400);
        titleView.setSingleLine(true);
        titleView.setIncludeFontPadding(false);

        LinearLayout container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padH = DensityUtil.dpToPx(ctx, 16);
        int padV = DensityUtil.dpToPx(ctx, 5);
        container.setPadding(padH, padV, padH, padV);

        container.addView(iconView);
        container.addView(titleView);
        return new CategoryViewHolder(container, iconView, titleView);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        // Every styling property that differs by state is set in both branches, so a recycled
        // holder carries no look from its previous row.
        DecorationCategoryItem item = items.get(position);
        boolean isSelected = position == selectedIndex;
        Context ctx = holder.itemView.getContext();

        // A resource id of 0 skips setting the icon.
        if (item.getIconFontResId() != 0) {
            holder.iconView.setIconCodeFromResource(item.getIconFontResId());
        }
        holder.titleView.setText(item.getDisplayName());

        int brand500 = ContextCompat.getColor(ctx, R.color.brand_500);
        int white = ContextCompat.getColor(ctx, android.R.color.white);
        int padH = DensityUtil.dpToPx(ctx, 16);
        int padV = DensityUtil.dpToPx(ctx, 5);
        int collapsedWidth = DensityUtil.dpToPx(ctx, 30);

        // 选中项展开显示图标与文字，未选中项只显示图标
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (isSelected) {
            holder.itemView.setBackgroundResource(R.drawable.bg_decoration_category_item_selected);
            holder.itemView.setPadding(padH, padV, padH, padV);
            holder.iconView.setTextColor(white);
            holder.titleView.setTextColor(white);
            holder.titleView.setVisibility(View.VISIBLE);
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            holder.itemView.setBackground(null);
            holder.itemView.setPadding(0, 0, 0, 0);
            holder.iconView.setTextColor(brand500);
            holder.titleView.setVisibility(View.GONE);
            lp.width = collapsedWidth;
        }
        // Re-applying the layout params makes the width change between expanded and collapsed take
        // effect.
        holder.itemView.setLayoutParams(lp);

        // The position is read when the click happens rather than captured at bind time, so it
        // stays right after items move; clicks while the position is unknown are dropped.
        holder.itemView.setOnClickListener(v -> {
            int adapterPos = holder.getBindingAdapterPosition();
            if (clickListener != null && adapterPos != RecyclerView.NO_POSITION) {
                clickListener.onCategoryClick(adapterPos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps direct references to the icon and title so binding needs no view lookups.
     */
    static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        final IconFontView iconView;
        final TextView titleView;

        CategoryViewHolder(@NonNull View itemView,
                           @NonNull IconFontView iconView,
                           @NonNull TextView titleView) {
            super(itemView);
            this.iconView = iconView;
            this.titleView = titleView;
        }
    }
}
