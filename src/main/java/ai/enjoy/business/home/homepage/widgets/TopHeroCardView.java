/*
 * A single hero card showing a background image, avatar stack, optional title, featured tag and
 * add button. bind fills these from a TopHeroCardItemData. The card tap and the add button tap are
 * wired once in init and forwarded to onActionListener, which TopHeroCardSectionView supplies.
 * getTransitionView hands out the background image for shared-element transitions.
 */
package ai.enjoy.business.home.homepage.widgets;

import ai.enjoy.R;
import ai.enjoy.business.home.homepage.vo.TopHeroCardItemData;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.utils.ImageUrlUtils;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import java.util.List;

public class TopHeroCardView extends FrameLayout {

    private ImageView bgImageView;
    private FrameLayout featuredTagView;
    private IconFontView addButton;
    private TextView titleTextView;
    private AvatarStackView avatarsContainer;

    public TopHeroCardView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TopHeroCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopHeroCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The click listeners read actionListener when tapped, so setting it later with
     * setOnActionListener still takes effect.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_homepage_top_hero_card, this, true);
        bgImageView = findViewById(R.id.top_hero_imageView);
        titleTextView = findViewById(R.id.title_text);
        featuredTagView = findViewById(R.id.featured_tag_view);
        avatarsContainer = findViewById(R.id.avatars_container);
        addButton = findViewById(R.id.add_button);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemClick();
                }
            }
        });
        addButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onAddClick();
            }
        });
    }

    private onActionListener actionListener;

    public void setOnActionListener(onActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public View getTransitionView() {
        return bgImageView;
    }

    /**
     * The image is loaded only when a URL exists; with an empty URL, the image from a previous
     * bind stays in place. The title is shown only for place items that have a non-empty title,
     * although its text is always set. The add button appears only for places the user does not
     * already own.
     */
    public void bind(TopHeroCardItemData itemData) {
        if (itemData == null) {
            return;
        }

        if (!TextUtils.isEmpty(itemData.getImageUrl())) {
            String fullUrl = ResourceConfig.getInstance().getFullResourceUrl(itemData.getImageUrl());
            String thumbUrl = ImageUrlUtils.thumbUrlAutoHeight(fullUrl, 1024);
            Glide.with(getContext())
                    .load(thumbUrl)
                    .placeholder(R.drawable.town_map_cell_bg)
                    .into(bgImageView);
        }

        updateAvatars(itemData.getAvatarUrls());

        titleTextView.setVisibility(itemData.isPlace() && !TextUtils.isEmpty(itemData.getTitle()) ? VISIBLE : GONE);
        titleTextView.setText(itemData.getTitle());

        featuredTagView.setVisibility(itemData.isFeatured() ? VISIBLE : GONE);
        addButton.setVisibility(itemData.isPlace() && !itemData.isMyPlace() ? VISIBLE : GONE);
    }



    /**
     * An empty or null list hides the avatar stack instead of clearing it.
     */
    public void updateAvatars(List<String> avatarUrls) {
        if (avatarUrls != null && !avatarUrls.isEmpty()) {
            avatarsContainer.setAvatarUrls(avatarUrls);
            avatarsContainer.setVisibility(View.VISIBLE);
        } else {
            avatarsContainer.setVisibility(View.GONE);
        }
    }


    /**
     * The section view implements both methods and adds the item and its index before passing them
     * on.
     */
    public interface onActionListener {
        void onAddClick();
        void onItemClick();
    }

}
