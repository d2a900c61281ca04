/*
 * Binds a PlaceCardItemData onto a home-page place card and exposes hooks for video playback and
 * user actions. bind picks the background in order: a local drawable for some place types, then a
 * video with an optional cover image, then a remote image, and finally a type-based drawable.
 * Video is not started by bind; it only stores the URL in the PlayerView tag, and the caller later
 * reads it with getSavedVideoUrl and drives playVideo, stopVideo and clearVideo, which delegate to
 * the shared VideoPlayerManager. Taps on the card and its buttons are forwarded to the registered
 * onPlaceCardActionListener.
 */
package ai.enjoy.business.home.homepage.widgets;

import ai.enjoy.R;
import ai.enjoy.business.home.homepage.vo.PlaceCardItemData;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.mgr.VideoPlayerManager;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImageUrlUtils;
import ai.enjoy.widgets.AspectRatioFrameLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.elvishew.xlog.XLog;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

public class PlaceItemCardView extends AspectRatioFrameLayout {

    private ImageView backgroundImage;
    private PlayerView backgroundVideo;
    private TextView titleText;
    private ImageView boostIcon;
    private AvatarStackView avatarsContainer;
    private View addButton;
    private TextView addedTag;
    private TextView latestAddTag;
    private View advancedLabel;
    private View createOperation;
    private View shareButton;

    /**
     * Read when a click happens rather than when bind runs, so it can be set before or after bind.
     */
    private onPlaceCardActionListener placeCardActionListener;

    /**
     * Last URL passed to playVideo; it is kept even when that call returns early.
     */
    private String videoUrl;
    /**
     * Kept from the last bind only so the video log lines can identify the card.
     */
    private Long locationId;


    public void setOnPlaceCardActionListener(onPlaceCardActionListener onPlaceCardActionListener) {
        this.placeCardActionListener = onPlaceCardActionListener;
    }

    private static final String TAG = "PlaceItemCardView";

    public PlaceItemCardView(Context context) {
        super(context);
        init(context);
    }

    public PlaceItemCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlaceItemCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ImageView getTransitionView() {
        return backgroundImage;
    }

    /**
     * Each constructor calls this, so the child view fields are filled once, before any bind or
     * video call.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_homepage_place_card, this, true);

        backgroundImage = findViewById(R.id.bg_image_view);
        backgroundVideo = findViewById(R.id.bg_video_view);
        titleText = findViewById(R.id.title_text);
        boostIcon = findViewById(R.id.boost_level_icon);
        avatarsContainer = findViewById(R.id.avatars_container);
        addButton = findViewById(R.id.add_button);
        addedTag = findViewById(R.id.added_tag);
        latestAddTag = findViewById(R.id.latest_add_tag);
        createOperation = findViewById(R.id.create_operation);
        shareButton = findViewById(R.id.share_button);
        advancedLabel = findViewById(R.id.advanced_label);

        if (backgroundVideo != null) {
            configurePlayerView(backgroundVideo);
        }
    }


    /**
     * Hides the playback controls, zooms the video to fill the card, and clips it to rounded
     * corners.
     */
    private void configurePlayerView(PlayerView playerView) {
        playerView.setUseController(false);
        playerView.setControllerAutoShow(false);
        playerView.setControllerHideOnTouch(true);
        playerView.setResizeMode(com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

        playerView.setDefaultArtwork(ContextCompat.getDrawable(getContext(), R.drawable.town_map_cell_bg));

        // 设置PlayerView的圆角
        playerView.setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(android.view.View view, android.graphics.Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                    DensityUtil.dpToPx(8));
            }
        });
        // Without clipping, the outline would only shape the shadow and the video would still draw
        // square corners.
        playerView.setClipToOutline(true);
    }

    /**
     * The order matters: the background is chosen first, then boost, avatars and my-place status,
     * and after that the live-card and place-type rules, which can hide views shown earlier. Click
     * listeners are reassigned on every call, so a recycled card does not keep stale handlers.
     */
    public void bind(PlaceCardItemData PlaceCardItemData) {
        if (PlaceCardItemData == null) return;
        XLog.tag(TAG).d("bind: locationId=%s, isVideo=%s", PlaceCardItemData.getLocationId(), PlaceCardItemData.getVideoUrl());

        this.locationId = PlaceCardItemData.getLocationId();
        titleText.setText(PlaceCardItemData.getTitle());

        boolean useLocalRes = isUseLocalResImage(PlaceCardItemData.getImageUrl(), PlaceCardItemData.getPlaceType());
        // Coffee bar, night bar and shopping mall take this branch even when they also have a
        // video URL.
        if (useLocalRes) {
            stopVideo();
            backgroundVideo.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.VISIBLE);
            backgroundImage.setImageResource(getBackgroundImage(PlaceCardItemData.getPlaceType()));
            // A remote cover, when present, is loaded on top of the bundled drawable that was just
            // set.
            if (PlaceCardItemData.getImageUrl() != null && !PlaceCardItemData.getImageUrl().isEmpty()) {
                String fullUrl = ResourceConfig.getInstance().getFullResourceUrl(PlaceCardItemData.getImageUrl());
                String thumbUrl = ImageUrlUtils.thumbUrlAutoHeight(fullUrl, 1024);
                Glide.with(getContext())
                        .load(thumbUrl)
                        .centerCrop()
                        .into(backgroundImage);
            }
        } else if (PlaceCardItemData.getVideoUrl() != null && !PlaceCardItemData.getVideoUrl().isEmpty()) {
                // The video branch keeps the cover image visible when an image URL exists, so the
                // cover shows while the video is prepared.
                backgroundImage.setVisibility(GONE);
                backgroundVideo.setVisibility(View.VISIBLE);

                if (PlaceCardItemData.getImageUrl() != null && !PlaceCardItemData.getImageUrl().isEmpty()) {
                    backgroundImage.setVisibility(View.VISIBLE);
                    String fullImageUrl = ResourceConfig.getInstance().getFullResourceUrl(PlaceCardItemData.getImageUrl());
                    String thumbUrl = ImageUrlUtils.thumbUrlAutoHeight(fullImageUrl, 1024);
                    Glide.with(getContext())
                            .load(thumbUrl)
                            .placeholder(R.drawable.town_map_cell_bg)
                            .centerCrop()
                            .into(backgroundImage);
                }

                // This only stores the URL; playback begins when a caller passes it to playVideo.
                prepareVideo(PlaceCardItemData.getVideoUrl());
        } else if (PlaceCardItemData.getImageUrl() != null && !PlaceCardItemData.getImageUrl().isEmpty()) {
            // Stops any video still bound to this recycled card before switching to an image-only
            // background.
            stopVideo();
            backgroundVideo.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.VISIBLE);
            String fullUrl = ResourceConfig.getInstance().getFullResourceUrl(PlaceCardItemData.getImageUrl());
            String thumbUrl = ImageUrlUtils.thumbUrlAutoHeight(fullUrl, 1024);
            Glide.with(getContext())
                    .load(thumbUrl)
                    .placeholder(R.drawable.town_map_cell_bg)
                    .centerCrop()
                    .into(backgroundImage);
        } else {
            stopVideo();
            backgroundVideo.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.VISIBLE);
            // Clearing cancels any pending Glide load, so an older request for this recycled view
            // cannot overwrite the drawable.
            Glide.with(getContext()).clear(backgroundImage);
            backgroundImage.setImageResource(getBackgroundImage(PlaceCardItemData.getPlaceType()));
        }

        updateBoostIcon(PlaceCardItemData.getBoostLevel());
        updateAvatars(PlaceCardItemData.getAvatarUrls());
        updateMyPlaceStatus(PlaceCardItemData);

        // 设置点击事件
        addButton.setOnClickListener(v -> {
            if (placeCardActionListener != null) {
                placeCardActionListener.onAddClick();
            }
        });

        // The create and share buttons are shown only on live cards, and the advanced label only
        // on cards that are not live.
        createOperation.setVisibility(PlaceCardItemData.isLiveCard() ? VISIBLE : GONE);
        createOperation.setOnClickListener(v -> {
            if (placeCardActionListener != null) {
                placeCardActionListener.onCreateClick();
            }
        });

        shareButton.setVisibility(PlaceCardItemData.isLiveCard() ? VISIBLE : GONE);;
        shareButton.setOnClickListener(v -> {
            if (placeCardActionListener != null) {
                placeCardActionListener.onShareClick();
            }
        });

        if (PlaceCardItemData.isLiveCard()) {
            advancedLabel.setVisibility(GONE);
        } else {
            advancedLabel.setVisibility(PlaceCardItemData.isAdvanced() ? VISIBLE : GONE);
        }

        // These four types hide every action view. The check runs after the visibility settings
        // above, so it overrides them; for example, a live coffee bar card ends up with its share
        // button hidden.
        if (PlaceTypeEnum.COFFEE_BAR.equals(PlaceCardItemData.getPlaceType()) || PlaceTypeEnum.NIGHT_BAR.equals(PlaceCardItemData.getPlaceType())
                || PlaceTypeEnum.BAZAAR.equals(PlaceCardItemData.getPlaceType())
                || PlaceTypeEnum.SHOPPING_MALL.equals(PlaceCardItemData.getPlaceType())) {
            boostIcon.setVisibility(GONE);
            addButton.setVisibility(GONE);
            createOperation.setVisibility(GONE);
            shareButton.setVisibility(GONE);
            advancedLabel.setVisibility(GONE);

        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (placeCardActionListener != null) {
                    placeCardActionListener.onItemClick(PlaceItemCardView.this);
                }
            }
        });

    }

    /**
     * An empty or null list hides the avatar stack instead of clearing it.
     */
    public void updateAvatars(List<String> avatarUrls) {
        if (avatarUrls != null && !avatarUrls.isEmpty()) {
            addAvatarStack(avatarUrls);
            avatarsContainer.setVisibility(View.VISIBLE);
        } else {
            avatarsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The add button is hidden for the user's own places. The added tag needs both isMyPlace and
     * isShowAdded. The latest-add tag is set only when isShowAdded is false; otherwise it keeps
     * the visibility from the previous bind.
     */
    public void updateMyPlaceStatus(PlaceCardItemData PlaceCardItemData) {
        addedTag.setVisibility(PlaceCardItemData.isMyPlace() && PlaceCardItemData.isShowAdded() ? VISIBLE : GONE);
        addButton.setVisibility(PlaceCardItemData.isMyPlace() ? GONE : VISIBLE);
        if (!PlaceCardItemData.isShowAdded()) {
            latestAddTag.setVisibility(PlaceCardItemData.isRecentAdded() ? VISIBLE : GONE);
        }
    }

    /**
     * The PlayerView tag holds the pending URL so getSavedVideoUrl can return it later.
     */
    private void prepareVideo(String videoUrl) {
        if (backgroundVideo != null) {
            backgroundVideo.setTag(videoUrl);
        }
    }

    /**
     * URLs not starting with "http" (a prefix that also matches https) are resolved through
     * ResourceConfig. The player is then attached to this card's PlayerView under the
     * "HomepageActivity" label.
     */
    public void playVideo(String videoUrl) {
        this.videoUrl = videoUrl;
        XLog.tag(TAG).d("playVideo, locationId=%s, videoUrl=%s", locationId, videoUrl);
        if (videoUrl == null || videoUrl.isEmpty() || backgroundVideo == null) {
            return;
        }

        String playUrl = videoUrl;
        if (!videoUrl.startsWith("http")) {
            playUrl = ResourceConfig.getInstance().getFullResourceUrl(videoUrl);
        }

        VideoPlayerManager.getInstance(getContext())
                .play(backgroundVideo, playUrl, "HomepageActivity");
    }

    /**
     * Unbinds the player but keeps the tag, so getSavedVideoUrl can still restart the same video.
     */
    public void stopVideo() {
        XLog.tag(TAG).d("stopVideo, locationId=%s", locationId);
        if (backgroundVideo != null) {
            VideoPlayerManager.getInstance(getContext())
                    .unbindPlayerView(backgroundVideo);
        }
    }

    /**
     * Like stopVideo, but also drops the saved URL, so getSavedVideoUrl returns null afterwards.
     */
    public void clearVideo() {
        XLog.tag(TAG).d("clearVideo, locationId=%s", locationId);
        if (backgroundVideo != null) {
            VideoPlayerManager.getInstance(getContext())
                    .unbindPlayerView(backgroundVideo);
            backgroundVideo.setTag(null);
        }
    }

    public boolean isPlayingVideo() {
        if (backgroundVideo == null) {
            return false;
        }
        return VideoPlayerManager.getInstance(getContext())
                .isPlayingInPlayerView(backgroundVideo);
    }

    /**
     * Returns the URL stored by prepareVideo, or null if none was stored or clearVideo has run
     * since.
     */
    public String getSavedVideoUrl() {
        if (backgroundVideo != null && backgroundVideo.getTag() instanceof String) {
            return (String) backgroundVideo.getTag();
        }
        return null;
    }

    /**
     * The result depends only on the place type: true for coffee bar, night bar and shopping mall.
     */
    private boolean isUseLocalResImage(String coverUrl, PlaceTypeEnum placeType) {
        return PlaceTypeEnum.COFFEE_BAR.equals(placeType) || PlaceTypeEnum.NIGHT_BAR.equals(placeType)
                || PlaceTypeEnum.SHOPPING_MALL == placeType;
    }

    private int getBackgroundImage(PlaceTypeEnum placeType) {
        // A switch on a null enum would throw, so null is mapped to UNKNOWN, which falls through
        // to the default town drawable.
        if (placeType == null) placeType = PlaceTypeEnum.UNKNOWN;
        switch (placeType) {
            case HOME:
                return R.drawable.map_home_cell_default;
            case NIGHT_BAR:
                return R.drawable.bar_map_cell_bg;
            case COFFEE_BAR:
                return R.drawable.cafe_map_cell_bg;
            case SHOPPING_MALL:
                return R.drawable.art_gallery_mall_bg;
            default:
                return R.drawable.town_map_cell_bg;
        }
    }

    /**
     * Levels of zero or less hide the icon, so getBoostLevelIcon only sees positive levels.
     */
    private void updateBoostIcon(int boostLevel) {
        if (boostLevel <= 0) {
            boostIcon.setVisibility(View.GONE);
        } else {
            boostIcon.setImageResource(getBoostLevelIcon(boostLevel));
            boostIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Levels 1 to 4 map to their own icons, and any higher level shares the level-5 icon; for
     * example, level 7 gives boost_lv5.
     */
    private int getBoostLevelIcon(int level) {
        switch (level) {
            case 1:
                return R.drawable.boost_lv1;
            case 2:
                return R.drawable.boost_lv2;
            case 3:
                return R.drawable.boost_lv3;
            case 4:
                return R.drawable.boost_lv4;
            default:
                return R.drawable.boost_lv5;
        }
    }


    private void addAvatarStack(List<String> avatarUrls) {
        avatarsContainer.setAvatarUrls(avatarUrls);
    }

    /**
     * Only onItemClick must be implemented; the other callbacks default to doing nothing.
     */
    public interface onPlaceCardActionListener {
        void onItemClick(PlaceItemCardView cardView);

        default void onAddClick() {

        }

        default void onCreateClick() {

        }

        default void onShareClick() {

        }
    }

}
