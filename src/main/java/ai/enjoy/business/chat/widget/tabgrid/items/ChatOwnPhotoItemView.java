/*
 * Shows one owned photo in a tab grid: an image loaded as a 300 by 300 thumbnail, a label derived
 * from the photo type, and a like count. bindData stores the item that both click handlers read
 * when tapped. A tap on the cell reports onItemClick and a tap on the action button reports
 * onGiveClick, each for whatever item was bound last. Selection is tracked in the view's own field
 * and drives a fade of the action button.
 */
package ai.enjoy.business.chat.widget.tabgrid.items;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.utils.ImageUrlUtils;
import ai.enjoy.utils.ThrottleUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

public class ChatOwnPhotoItemView extends FrameLayout {

    private CardView photoCard;
    private ImageView photoImage;
    private LinearLayout heartContainer;
    private TextView heartNumber;
    private ImageView heartIcon;
    private TextView photoNameLabel;
    private TextView photoActionButton;

    private OnPhotoActionListener actionListener;
    private ChatGridItemData itemData;
    private boolean isSelected = false;

    /**
     * The one- and two-argument constructors delegate here, so init runs exactly once per
     * instance.
     */
    public ChatOwnPhotoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ChatOwnPhotoItemView(Context context) {
        this(context, null);
    }

    public ChatOwnPhotoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.grid_item_own_photo_cell, this, true);

        photoCard = findViewById(R.id.photo_card);
        photoImage = findViewById(R.id.photo_image);
        heartContainer = findViewById(R.id.heart_container);
        heartNumber = findViewById(R.id.heart_number);
        heartIcon = findViewById(R.id.heart_icon);
        photoNameLabel = findViewById(R.id.photo_name_label);
        photoActionButton = findViewById(R.id.photo_action_button);

        // Both handlers read actionListener and itemData at click time, so the listener and the
        // data may be set after construction in either order. Until both exist, a tap does
        // nothing.
        ThrottleUtils.setThrottleClick(this, v -> {
            if (actionListener != null && itemData != null) {
                actionListener.onItemClick(itemData);
            }
        });

        ThrottleUtils.setThrottleClick(photoActionButton, v -> {
            if (actionListener != null && itemData != null) {
                actionListener.onGiveClick(itemData);
            }
        });
    }

    public void bindData(ChatGridItemData item) {
        // The item is stored before the null check, so binding null clears itemData and disables
        // both click callbacks while leaving the previous image and labels on screen.
        this.itemData = item;
        if (item == null) return;

        loadPhoto(item.getImageUrl());

        setPhotoTypeName(item.getPhotoType());

        int likeCount = item.getLikeCount();
        // Counts of zero or below are shown as 1; for example, a likeCount of 0 displays "1".
        // setLikeCount applies the same floor.
        heartNumber.setText(String.valueOf(likeCount > 0 ? likeCount : 1));
    }

    private void loadPhoto(String imageUrl) {
        // A null or empty URL shows the placeholder directly, without starting a Glide request.
        if (imageUrl == null || imageUrl.isEmpty()) {
            photoImage.setImageResource(R.drawable.gift_list_placeholder);
            return;
        }
        String gift_item = ImageUrlUtils.thumbUrlResize(imageUrl, 300, 300);
        Glide.with(getContext())
                .load(gift_item)
                .placeholder(R.drawable.gift_list_placeholder)
                .error(R.drawable.gift_list_placeholder)
                .centerCrop()
                .into(photoImage);
    }

    private void setPhotoTypeName(String photoType) {
        String name;
        // Null and every unlisted type map to "Public Photo", and both "demand" and "demand_video"
        // show "Custom Photo".
        if (photoType == null) {
            name = "Public Photo";
        } else {
            switch (photoType) {
                case "home":
                    name = "Home Photo";
                    break;
                case "advanced_image":
                    name = "Advanced Photo";
                    break;
                case "demand":
                case "demand_video":
                    name = "Custom Photo";
                    break;
                default:
                    name = "Public Photo";
                    break;
            }
        }
        photoNameLabel.setText(name);
    }

    @Override
    public void setSelected(boolean selected) {
        // Does not call super, so the selection lives only in isSelected. The change check keeps
        // repeated calls from restarting the fade. Because the field starts false, a first
        // setSelected(false) leaves the button as the layout defines it.
        if (this.isSelected != selected) {
            this.isSelected = selected;
            updateSelectedState();
        }
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    private void updateSelectedState() {
        if (isSelected) {
            // The button becomes VISIBLE as the fade-in starts so the alpha change can be seen. On
            // fade-out it turns INVISIBLE only at the end, which keeps its space in the layout.
            photoActionButton.animate().alpha(1f).setDuration(200)
                    .withStartAction(() -> photoActionButton.setVisibility(VISIBLE))
                    .start();
        } else {
            photoActionButton.animate().alpha(0f).setDuration(200)
                    .withEndAction(() -> photoActionButton.setVisibility(INVISIBLE))
                    .start();
        }
    }

    public void setLikeCount(int count) {
        heartNumber.setText(String.valueOf(count > 0 ? count : 1));
    }

    public void showHeartContainer(boolean show) {
        heartContainer.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnPhotoActionListener(OnPhotoActionListener listener) {
        this.actionListener = listener;
    }

    public interface OnPhotoActionListener {
        void onItemClick(ChatGridItemData item);
        void onGiveClick(ChatGridItemData item);
    }
}
