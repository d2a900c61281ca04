/*
 * Builds a circular avatar tile from a full-size image and a 20dp status badge pinned to its
 * bottom-end corner, with the badge hidden at first. Callers load the picture with setAvatarUrl
 * and show or hide the badge with setSocialIconVisible. The badge image itself is set through
 * getSocialImageView.
 */
package ai.enjoy.business.home.homepage.widgets.relationtree;

import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

public class RelationTreeAvatarView extends FrameLayout {
    private ImageView avatarView;       // 头像
    private ImageView socialImageView;  // 在线状态

    public RelationTreeAvatarView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RelationTreeAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RelationTreeAvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams avatarLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // The avatar is added first, so the badge added after it draws on top of it.
        addView(avatarView, avatarLayoutParams);

        socialImageView = new ImageView(context);
        socialImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The badge stays GONE until setSocialIconVisible(true), so a tile with no status takes no
        // badge space.
        socialImageView.setVisibility(GONE);
        int sizeDp = 20;
        int sizePx = DensityUtil.dpToPx(sizeDp);
        FrameLayout.LayoutParams socialImageViewLayoutParams = new FrameLayout.LayoutParams(
                sizePx,
                sizePx
        );
        // With a 48dp tile, as RelationTreeView uses, the 20dp badge covers the lower-right 20dp
        // square of the tile.
        socialImageViewLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        addView(socialImageView, socialImageViewLayoutParams);
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public ImageView getSocialImageView() {
        return socialImageView;
    }

    public void setAvatarUrl(String avatarUrl) {
        // A null or empty URL returns at once and starts no load, so whatever image the view
        // already holds stays.
        if (avatarUrl == null || avatarUrl.isEmpty()) {
            return;
        }
        // The path is resolved through ResourceConfig before Glide loads it, and circleCrop gives
        // a round bitmap to match the circular look.
        Glide.with(getContext())
                .load(ResourceConfig.getInstance().getFullResourceUrl(avatarUrl))
                .circleCrop()
                .into(avatarView);
    }

    public void setSocialIconVisible(boolean visible) {
        socialImageView.setVisibility(visible ? VISIBLE : GONE);
    }
}
