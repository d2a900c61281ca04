/*
 * Shows wallpapers in a two-column grid and tracks a single selected wallpaper by resource id.
 * Item heights are computed from the container width. setItems replaces the data and redraws
 * everything. updateSelection redraws only the old and new selected rows with a payload, so their
 * cover images are not reloaded. syncSelectedResourceId changes the id silently, and rows pick it
 * up at their next bind. A wallpaper marked in use shows its label, never the selection marks, and
 * ignores clicks.
 */
package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.R;
import ai.enjoy.net.api.location.WallpaperVO;
import ai.enjoy.utils.DensityUtil;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.List;

/** 壁纸网格适配器，选中态变化时按 payload 局部刷新。 */
public class WallpaperGridAdapter extends RecyclerView.Adapter<WallpaperGridAdapter.ViewHolder> {
    /**
     * Only its presence matters: the payload bind path treats any non-empty payload list as a
     * selection-only update.
     */
    private static final Object PAYLOAD_SELECTION = new Object();
    /**
     * Item height is the item width times 0.71.
     */
    private static final float ITEM_ASPECT_RATIO = 0.71F;

    public interface OnItemClickListener {
        void onItemClick(WallpaperVO item, int position);
    }

    private final List<WallpaperVO> items = new ArrayList<>();
    private final OnItemClickListener listener;
    /**
     * -1 means nothing is selected. Any id of 0 or below is never searched for in the list.
     */
    private long selectedResourceId = -1L;

    public WallpaperGridAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter. A null argument makes addAll throw.
     */
    public void setItems(List<WallpaperVO> nextItems) {
        items.clear();
        items.addAll(nextItems);
        notifyDataSetChanged();
    }

    /**
     * Setting the same id again does nothing. The field is updated before notifying, so the
     * payload rebinds of the old row (unmarked) and the new row (marked) both read the new id. An
     * id not in the list just skips that notify.
     */
    public void updateSelection(long nextSelectedResourceId) {
        if (selectedResourceId == nextSelectedResourceId) {
            return;
        }
        long oldSelectedResourceId = selectedResourceId;
        selectedResourceId = nextSelectedResourceId;
        int oldPosition = findPositionByResourceId(oldSelectedResourceId);
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition, PAYLOAD_SELECTION);
        }
        int newPosition = findPositionByResourceId(nextSelectedResourceId);
        if (newPosition >= 0) {
            notifyItemChanged(newPosition, PAYLOAD_SELECTION);
        }
    }

    /**
     * Notifies nothing. Rows already on screen keep their old selection look until they are bound
     * again, for example after setItems.
     */
    public void syncSelectedResourceId(long nextSelectedResourceId) {
        selectedResourceId = nextSelectedResourceId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the view receive layout params from
        // the parent, which applyItemHeight then adjusts.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wallpaper_picker_item, parent, false);
        applyItemHeight(parent, view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WallpaperVO item = items.get(position);
        holder.bind(item, item.getResourceId() == selectedResourceId, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind, which includes the cover image.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        WallpaperVO item = items.get(position);
        // Selection-only path: the visibility flags are refreshed and the cover is left untouched.
        holder.updateSelection(item.getResourceId() == selectedResourceId, Boolean.TRUE.equals(item.getInUse()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Linear scan that returns the first matching index, or -1. Ids of 0 or below skip the scan,
     * so the -1 "no selection" value never matches an item.
     */
    private int findPositionByResourceId(long resourceId) {
        if (resourceId <= 0) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getResourceId() == resourceId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example: with a 1080px container, and 20dp as 60px and 10dp as 30px, the insets total 120
     * and the gap is 30. itemWidth is (1080 - 120 - 30) / 2 = 465, and the height is round(465 ×
     * 0.71) = 330.
     */
    private static void applyItemHeight(ViewGroup parent, View itemView) {
        int horizontalInsets = DensityUtil.dpToPx(parent.getContext(), 20F) * 2;
        int columnGap = DensityUtil.dpToPx(parent.getContext(), 10F);
        int containerWidth = parent.getWidth();
        // The parent may not be laid out yet when the first holders are created, so the screen
        // width is used instead.
        if (containerWidth <= 0) {
            containerWidth = parent.getResources().getDisplayMetrics().widthPixels;
        }
        int itemWidth = (containerWidth - horizontalInsets - columnGap) / 2;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams == null) {
            // The height is overwritten below.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.height = Math.round(itemWidth * ITEM_ASPECT_RATIO);
        itemView.setLayoutParams(layoutParams);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ShapeableImageView coverImage;
        private final View selectionBorder;
        private final ImageView selectMark;
        private final TextView inUseLabel;
        /**
         * The URL last handed to Glide, kept so that rebinding the same wallpaper skips a reload.
         * It starts as null.
         */
        private String boundCoverUrl;

        ViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.wallpaper_cover_image);
            selectionBorder = itemView.findViewById(R.id.wallpaper_selection_border);
            selectMark = itemView.findViewById(R.id.wallpaper_select_mark);
            inUseLabel = itemView.findViewById(R.id.wallpaper_in_use_label);
        }

        /**
         * The in-use check runs at click time against the bound item, so an in-use wallpaper never
         * reaches the listener.
         */
        void bind(WallpaperVO item, boolean selected, OnItemClickListener listener) {
            bindCoverImage(item);
            updateSelection(selected, Boolean.TRUE.equals(item.getInUse()));
            itemView.setOnClickListener(v -> {
                if (Boolean.TRUE.equals(item.getInUse())) {
                    return;
                }
                // The position can be NO_POSITION while the item is being removed or the data is
                // changing. The click is dropped in that case.
                int adapterPosition = getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onItemClick(item, adapterPosition);
                }
            });
        }

        /**
         * In-use takes priority: a selected in-use item shows only the label, without the border
         * or mark.
         */
        void updateSelection(boolean selected, boolean inUse) {
            selectionBorder.setVisibility(selected && !inUse ? View.VISIBLE : View.GONE);
            selectMark.setVisibility(selected && !inUse ? View.VISIBLE : View.GONE);
            inUseLabel.setVisibility(inUse ? View.VISIBLE : View.GONE);
        }

        private void bindCoverImage(WallpaperVO item) {
            String coverUrl = WallpaperResourceUtil.getCoverUrl(item);
            // TextUtils.equals treats two nulls as equal. A null cover URL on a fresh holder
            // therefore loads nothing, and a repeated URL keeps the existing image.
            if (TextUtils.equals(boundCoverUrl, coverUrl)) {
                return;
            }
            boundCoverUrl = coverUrl;
            // Glide binds the request to this ImageView and cancels any earlier request for it, so
            // a late load cannot overwrite a recycled row.
            Glide.with(coverImage.getContext()).load(coverUrl).into(coverImage);
        }
    }
}
