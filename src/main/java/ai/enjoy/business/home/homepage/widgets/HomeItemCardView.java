/*
 * Renders one home card from a HomeCardItemData: a background image, a title, an optional
 * main-home tag and an avatar stack. The card is inflated once from a layout and then refreshed
 * through bind. The background is a bundled drawable when the image key matches one fixed local
 * file name or is null or empty. Otherwise Glide loads it from a full resource URL passed through
 * a thumbnail helper. Taps on the whole card and on the edit area both go to one listener that may
 * be null, and updateAvatars refreshes only the avatar stack without a full rebind.
 */
package ai.enjoy.business.home.homepage.widgets;

import ai.enjoy.R;
import ai.enjoy.business.home.homepage.vo.HomeCardItemData;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.utils.ImageUrlUtils;
import ai.enjoy.widgets.AspectRatioFrameLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class HomeItemCardView extends AspectRatioFrameLayout {
    /**
     * Image key that bind treats as the built-in default picture instead of a remote path; it is
     * matched by exact string equality.
     */
    private static final String LOCAL_FILE_PATH_HOME = "g3_1ksSbdaf1L2FSL0Jc8d2AsU4DTWCuWOZ.png";
    private ImageView backgroundImage;
    private TextView titleText;
    private View mainHomeTag;
    private AvatarStackView avatarsContainer;
    private View editArea;

    public HomeItemCardView(Context context) {
        super(context);
        init(context);
    }

    public HomeItemCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeItemCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Read inside each click handler at tap time rather than captured, so it may be set before or
     * after bind.
     */
    private onHomeCardActionListener homeCardActionListener;
    public void setOnHomeCardActionListener(onHomeCardActionListener listener) {
        this.homeCardActionListener = listener;
    }
    private void init(Context context) {
        // Inflated with attachToRoot true, so the layout's views become children of this card and
        // the findViewById calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.item_homepage_home_card, this, true);
        backgroundImage = findViewById(R.id.bg_image_view);
        titleText = findViewById(R.id.title_text);
        mainHomeTag = findViewById(R.id.main_home_tag);
        avatarsContainer = findViewById(R.id.avatars_container);
        editArea = findViewById(R.id.edit_home_area);

        // 设置点击事件
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeCardActionListener != null) {
                    homeCardActionListener.onItemClick(HomeItemCardView.this);
                }
            }
        });
    }

    public View getTransitionView() {
        return backgroundImage;
    }

    public void bind(HomeCardItemData data) {
        if (data == null) return;

        titleText.setText(data.getTitle());

        // Cancels any pending Glide request on this view first, so an older load cannot finish
        // later and overwrite the drawable set below when the card is rebound.
        Glide.with(getContext()).clear(backgroundImage);
        if (isUseLocalResImage(data.getImageUrl())) {
            backgroundImage.setVisibility(VISIBLE);
            backgroundImage.setImageResource(R.drawable.map_home_cell_default);
        } else if (data.getImageUrl() != null && !data.getImageUrl().isEmpty()) {
            backgroundImage.setVisibility(VISIBLE);
            // The stored path is expanded to a full URL by ResourceConfig and then passed with
            // 1024 to ImageUrlUtils.thumbUrlAutoHeight to get the URL actually loaded; the
            // placeholder shows until the download completes.
            String newImageUrl = ImageUrlUtils.thumbUrlAutoHeight(ResourceConfig.getInstance().getFullResourceUrl(data.getImageUrl()), 1024);
            Glide.with(getContext())
                    .load(newImageUrl)
                    .placeholder(R.drawable.town_map_cell_bg)
                    .centerCrop()
                    .into(backgroundImage);
        } else {
            backgroundImage.setVisibility(VISIBLE);
            backgroundImage.setImageResource(R.drawable.map_home_cell_default);
        }

        // Null and empty lists both hide the stack; updateAvatars applies the same rule.
        if (data.getAvatarUrls() != null && !data.getAvatarUrls().isEmpty()) {
            addAvatarStack(data.getAvatarUrls());
            avatarsContainer.setVisibility(VISIBLE);
        } else {
            avatarsContainer.setVisibility(GONE);
        }

        mainHomeTag.setVisibility(data.isMainHome() ? VISIBLE : GONE);
        // Each bind replaces the previous edit listener; onEditClick carries no view or data,
        // unlike onItemClick, which passes this card.
        editArea.setOnClickListener(v->{
            if (homeCardActionListener != null) {
                homeCardActionListener.onEditClick();
            }
        });
    }

    private void addAvatarStack(List<String> avatarUrls) {
        avatarsContainer.setAvatarUrls(avatarUrls);
    }
    /**
     * Lets callers refresh the avatars after bind without touching the title, image or tag.
     */
    public void updateAvatars(List<String> avatarUrls) {
        if (avatarUrls != null && !avatarUrls.isEmpty()) {
            addAvatarStack(avatarUrls);
            avatarsContainer.setVisibility(VISIBLE);
        } else {
            avatarsContainer.setVisibility(GONE);
        }
    }

    private boolean isUseLocalResImage(String imageUrl){
        return LOCAL_FILE_PATH_HOME.equals(imageUrl);
    }

    public interface onHomeCardActionListener {
        void onItemClick(HomeItemCardView view);
        void onEditClick();
    }
}
