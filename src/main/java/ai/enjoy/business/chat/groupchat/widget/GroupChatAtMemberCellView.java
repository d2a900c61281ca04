/*
 * One tappable member cell in the @ strip, with a full-size selection background and a circular
 * avatar near the top. An online badge and an @ badge are both anchored bottom-end. bind stores
 * the member, loads the avatar and shows the online badge only for NORMAL user types.
 * setMemberSelected changes the look through alpha alone, so no view is added or removed when
 * selection changes. The selection flag and the bound model are kept here and read back by the
 * owning strip.
 */
package ai.enjoy.business.chat.groupchat.widget;

import ai.enjoy.R;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Outline;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

/**
 * 多人房 AT 组件内单个成员格子：背景、圆头像、底部 "@" 标识、在线角标与选中态。
 */
public class GroupChatAtMemberCellView extends FrameLayout {

    /**
     * Badge sizes in dp; both badges share the bottom-end corner, and the 24dp @ icon is added
     * later, so it draws over the 20dp online icon.
     */
    private static final int DP_CORNER_SOCIAL = 20;
    private static final int DP_CORNER_AT = 24;

    /** 头像尺寸（dp） */
    private static final int DP_AVATAR = 46;
    /** 头像距顶部（dp） */
    private static final int DP_AVATAR_TOP = 3;
    /** 底部角标距容器边的 inset（dp） */
    private static final int DP_BOTTOM_INSET = 4;

    private final ImageView bgImageView;
    private final ImageView avatarView;
    private final ImageView socialView;
    private final ImageView atIconView;
    private boolean selected;
    private UserCompanionVO model;

    public GroupChatAtMemberCellView(Context context) {
        super(context);
        // Children are not clipped to this cell's bounds.
        setClipChildren(false);

        bgImageView = new ImageView(context);
        bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgImageView.setImageResource(R.drawable.group_at_bg_select);
        addView(bgImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The brand-colored background shows behind transparent or still-loading avatar images,
        // inside the circular clip.
        avatarView.setBackgroundColor(ContextCompat.getColor(context, R.color.brand_600));
        addView(avatarView, avatarLayoutParams());
        // Reapplied on every layout change because the oval needs a real size.
        avatarView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) ->
                applyAvatarCircularClip());
        // 布局完成后再补一次，确保首次 layout 后也能套上圆形 outline
        avatarView.post(this::applyAvatarCircularClip);

        socialView = new ImageView(context);
        socialView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        socialView.setImageResource(R.drawable.icon_user_online);
        addView(socialView, cornerLayoutParams(DP_CORNER_SOCIAL));

        atIconView = new ImageView(context);
        atIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        atIconView.setImageResource(R.drawable.group_at_logo);
        addView(atIconView, cornerLayoutParams(DP_CORNER_AT));

        applySelectionUi(false);
    }

    private void applyAvatarCircularClip() {
        // Before layout the size is zero and the oval would be empty, so nothing is set yet.
        if (avatarView.getWidth() <= 0 || avatarView.getHeight() <= 0) {
            return;
        }
        avatarView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        avatarView.setClipToOutline(true);
    }

    private LayoutParams avatarLayoutParams() {
        int sizePx = dp(DP_AVATAR);
        LayoutParams p = new LayoutParams(sizePx, sizePx);
        // A 46dp avatar centered horizontally, 3dp below the top of the 52x60dp cell the strip
        // gives it.
        p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        p.topMargin = dp(DP_AVATAR_TOP);
        return p;
    }

    private LayoutParams cornerLayoutParams(int sizeDp) {
        int sizePx = dp(sizeDp);
        LayoutParams p = new LayoutParams(sizePx, sizePx);
        // Bottom-end placement with a 4dp bottom margin and no end margin, so badges touch the end
        // edge.
        p.gravity = Gravity.BOTTOM | Gravity.END;
        p.bottomMargin = dp(DP_BOTTOM_INSET);
        return p;
    }

    private int dp(float dp) {
        return DensityUtil.dpToPx(getContext(), dp);
    }

    public void bind(@Nullable UserCompanionVO vo) {
        model = vo;
        // A null member clears the avatar and hides the online badge; the selection look is left
        // as it was.
        if (vo == null) {
            avatarView.setImageDrawable(null);
            socialView.setVisibility(GONE);
            return;
        }
        String url = vo.getAvatar();
        // With a URL, Glide shows the placeholder until loading ends; without one, the placeholder
        // is set directly.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(avatarView).load(url)
                    .fitCenter()
                    .placeholder(R.drawable.ic_default_avatar_placeholder)
                    .into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.ic_default_avatar_placeholder);
        }
        // 角标按 userType 决定，与是否选中无关
        socialView.setVisibility(UserTypeEnum.NORMAL.equals(vo.getUserType()) ? VISIBLE : GONE);
    }

    public void setMemberSelected(boolean selected) {
        // Skips redundant updates; since selected starts false, the constructor applies the
        // unselected look directly, because setMemberSelected(false) would return here without
        // applying it.
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        applySelectionUi(selected);
    }

    private void applySelectionUi(boolean selected) {
        // Unselected, the background and @ icon are fully transparent but still laid out, and the
        // avatar is dimmed to 0.6; selecting raises all three to alpha 1.
        bgImageView.setAlpha(selected ? 1f : 0f);
        atIconView.setAlpha(selected ? 1f : 0f);
        avatarView.setAlpha(selected ? 1f : 0.6f);
    }

    public boolean isMemberSelected() {
        return selected;
    }

    @Nullable
    public UserCompanionVO getUserCompanionVO() {
        return model;
    }
}
