/*
 * Supplies a vertical list of map cards. Each card is a MapItemCardView built entirely in code.
 * Binding fills the card's title, loads its image with Glide and wires its Choose button to the
 * listener passed to the constructor. setData replaces the whole backing list and redraws every
 * row, so callers pass the full set each time; a null list counts as empty.
 */
package ai.enjoy.business.chat.widget.choosehouse;

import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EnjoyButton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

public class LiveTogetherMapAdapter extends RecyclerView.Adapter<LiveTogetherMapAdapter.MapViewHolder> {

    /**
     * Receives the data of the card whose Choose button was tapped.
     */
    public interface OnMapItemClickListener {
        void onClick(LiveTogetherWidget.MapItemData item);
    }

    /**
     * Starts empty so getItemCount returns 0 before setData is called. setData keeps the caller's
     * list reference instead of copying it.
     */
    private List<LiveTogetherWidget.MapItemData> dataList = new ArrayList<>();
    private final Context context;
    private final OnMapItemClickListener clickListener;

    public LiveTogetherMapAdapter(Context context, OnMapItemClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * notifyDataSetChanged rebinds every visible card, since no diff between old and new lists is
     * computed.
     */
    public void setData(List<LiveTogetherWidget.MapItemData> data) {
        this.dataList = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MapViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored because there is only one kind of row, and each new holder gets a
        // fresh card view.
        MapItemCardView cardView = new MapItemCardView(parent.getContext());
        return new MapViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(@NonNull MapViewHolder holder, int position) {
        holder.bind(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MapViewHolder extends RecyclerView.ViewHolder {
        private final MapItemCardView cardView;

        MapViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder only ever passes a MapItemCardView.
            this.cardView = (MapItemCardView) itemView;
        }

        void bind(LiveTogetherWidget.MapItemData data) {
            // A null name shows an empty title rather than leaving text from the item this
            // recycled card showed before.
            cardView.setTitle(data.getName() != null ? data.getName() : "");

            // A stored path is turned into a full URL by ResourceConfig before loading. CenterCrop
            // fills the square image view without distortion.
            if (data.getImageUrl() != null && !data.getImageUrl().isEmpty()) {
                Glide.with(context)
                        .load(ResourceConfig.getInstance().getFullResourceUrl(data.getImageUrl()))
                        .transform(new CenterCrop())
                        .into(cardView.getMapImageView());
            } else {
                // With no image, any pending Glide load into this recycled view is cancelled and
                // the old bitmap is cleared. This keeps a card from showing another item's map.
                Glide.with(context).clear(cardView.getMapImageView());
                cardView.getMapImageView().setImageDrawable(null);
            }

            // The click handler is replaced on every bind, so the captured data always matches the
            // row's current item. The click goes through ThrottleUtils, and a null listener makes
            // the tap do nothing.
            ThrottleUtils.setThrottleClick(cardView.getChooseButton(), v -> {
                if (clickListener != null) {
                    clickListener.onClick(data);
                }
            });
        }
    }

    /**
     * Map card layout built in code (image + title + "Choose" button).
     */
    static class MapItemCardView extends FrameLayout {

        private final ImageView mapImageView;
        private final TextView titleLabel;
        private final EnjoyButton chooseButton;

        /**
         * All sizes are converted from dp to pixels once up front. The outer frame holds a rounded
         * vertical box, and the box stacks a 149dp square image, a bold single-line title and a
         * 48dp-tall Choose button.
         */
        public MapItemCardView(Context context) {
            super(context);

            int dp2 = DensityUtil.dpToPx(context, 2);
            int dp8 = DensityUtil.dpToPx(context, 8);
            int dp15 = DensityUtil.dpToPx(context, 15);
            int dp16 = DensityUtil.dpToPx(context, 16);
            int dp20 = DensityUtil.dpToPx(context, 20);
            int dp24 = DensityUtil.dpToPx(context, 24);
            int dp48 = DensityUtil.dpToPx(context, 48);
            int dp62 = DensityUtil.dpToPx(context, 62);
            int dp149 = DensityUtil.dpToPx(context, 149);

            // RecyclerView.LayoutParams make the card span the list width, while its height
            // follows its content.
            setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // There is no bottom padding, so the gap between two cards comes only from the next
            // card's 15dp top padding.
            setPadding(dp20, dp15, dp20, 0);

            // Inner container
            LinearLayout innerContainer = new LinearLayout(context);
            innerContainer.setOrientation(LinearLayout.VERTICAL);
            innerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            GradientDrawable containerBg = new GradientDrawable();
            containerBg.setCornerRadius(dp24);
            containerBg.setColor(android.graphics.Color.parseColor("#E1D8DA"));
            innerContainer.setBackground(containerBg);
            // Inside the rounded box, 2dp of top padding keeps the image near the top edge and
            // 16dp of bottom padding leaves room under the button.
            innerContainer.setPadding(0, dp2, 0, dp16);

            // Map image
            mapImageView = new ImageView(context);
            mapImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(dp149, dp149);
            imgParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerContainer.addView(mapImageView, imgParams);

            // Title
            titleLabel = new TextView(context);
            titleLabel.setTextColor(android.graphics.Color.parseColor("#512E11"));
            titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleLabel.setGravity(Gravity.CENTER);
            // Long titles are held to a single line, so cards with different names keep the same
            // height.
            titleLabel.setMaxLines(1);
            UIUtil.applyRobotoTypefaceWithWeight(getContext(), titleLabel, 700);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerContainer.addView(titleLabel, titleParams);

            // Choose button
            chooseButton = new EnjoyButton(context);
            chooseButton.setText("Choose");
            chooseButton.setTextColor(android.graphics.Color.WHITE);
            chooseButton.setButtonSize(1);
            chooseButton.setVariant(0);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp48);
            // With MATCH_PARENT width, these side margins make the button as wide as the box minus
            // 124dp.
            btnParams.leftMargin = dp62;
            btnParams.rightMargin = dp62;
            btnParams.topMargin = dp8;
            innerContainer.addView(chooseButton, btnParams);

            // Add container to self
            addView(innerContainer, new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void setTitle(String title) {
            titleLabel.setText(title);
        }

        public ImageView getMapImageView() {
            return mapImageView;
        }

        /**
         * Returned as a plain View, which is all the click setup in bind needs.
         */
        public View getChooseButton() {
            return chooseButton;
        }
    }
}
