/*
 * Builds a small map marker for a character from five stacked children: a center relation badge,
 * left and right edge badges, a full-size overlay icon, and a center icon. bindData first hides
 * every badge except the relation view, then turns on a subset chosen from CharacterTagData. The
 * status icon goes to the right slot when a relation badge is shown and to the center otherwise.
 * The two measurement methods read the resulting child visibilities, so they reflect the last
 * bindData call. Callers use their results to place other markers around this one.
 */
package ai.enjoy.business.ugc.place.widgets;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.ugc.place.vo.CharacterTagData;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.user.UserSocialConnectionClientStatusEnum;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 圆形角色地图标：中心显示关系标，左侧显示 family 标，右侧/中心显示组队或社交连接角标。
 */
public class CharacterTagView extends FrameLayout {

    // 设计稿尺寸的缩放比例
    public static final float SCALE_VALUE = 0.6f;
    // 可视宽高（dp）
    public static final int LAYOUT_WIDTH_DP = Math.round(60 * SCALE_VALUE);
    /**
     * The design size of 60x40 dp scaled by 0.6 gives a 36x24 dp visible box.
     */
    public static final int LAYOUT_HEIGHT_DP = Math.round(40 * SCALE_VALUE);
    // 角标尺寸
    public static final int ICON_SIZE_DP = Math.round(24 * SCALE_VALUE);
    // 设计稿参数。
    private static final int DESIGN_WIDTH_DP = 60;
    // 设计稿参数。
    private static final int DESIGN_HEIGHT_DP = 40;
    // 设计稿参数。
    private static final int DESIGN_ICON_DP = 24;
    // 会员徽标相对右缘 / 中心的水平间距
    private static final int MEMBERSHIP_LEFT_GAP_FROM_TRAILING_EDGE_DP = 2;
    /**
     * Used when no side or center badge widens the marker past its center.
     */
    private static final int MEMBERSHIP_LEFT_GAP_FROM_CENTER_DP = 6;

    private final float scaleValue = SCALE_VALUE;

    private RelationTagView relationTagView;
    private ImageView leftImageView;
    private ImageView rightImageView;
    private ImageView crossImageView;
    private ImageView centerImageView;

    public CharacterTagView(Context context) {
        super(context);
        init(context);
    }

    public CharacterTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CharacterTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Children are added in the order relation, left, right, overlay, center, so later ones draw
     * above earlier ones in this FrameLayout.
     */
    private void init(Context context) {
        // 设置容器尺寸
        ViewGroup.LayoutParams params = getLayoutParams();
        // When no params are attached yet, new ones are created. Otherwise the existing ones are
        // resized to the same 36x24 dp, converted to px.
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    DensityUtil.dpToPx(DESIGN_WIDTH_DP * SCALE_VALUE),
                    DensityUtil.dpToPx(DESIGN_HEIGHT_DP * SCALE_VALUE)
            );
        } else {
            params.width = DensityUtil.dpToPx(DESIGN_WIDTH_DP * SCALE_VALUE);
            params.height = DensityUtil.dpToPx(DESIGN_HEIGHT_DP * SCALE_VALUE);
        }
        setLayoutParams(params);

        // 关系半圆标
        relationTagView = new RelationTagView(context);
        // The relation badge uses the unscaled 24 dp icon size, while the side and center badges
        // use 24 * 0.6 dp.
        LayoutParams relationParams = new LayoutParams(
                DensityUtil.dpToPx(DESIGN_ICON_DP),
                DensityUtil.dpToPx(DESIGN_ICON_DP)
        );
        relationParams.gravity = Gravity.CENTER;
        addView(relationTagView, relationParams);

        // 侧边左标
        leftImageView = new ImageView(context);
        leftImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams leftParams = new LayoutParams(
                DensityUtil.dpToPx(DESIGN_ICON_DP * SCALE_VALUE),
                DensityUtil.dpToPx(DESIGN_ICON_DP * SCALE_VALUE)
        );
        leftParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        addView(leftImageView, leftParams);

        // 侧边右标
        rightImageView = new ImageView(context);
        rightImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams rightParams = new LayoutParams(
                DensityUtil.dpToPx(DESIGN_ICON_DP * SCALE_VALUE),
                DensityUtil.dpToPx(DESIGN_ICON_DP * SCALE_VALUE)
        );
        rightParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(rightImageView, rightParams);

        // 自动驾驶状态图标，铺满容器并覆盖在 relationTagView 之上
        crossImageView = new ImageView(context);
        crossImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // MATCH_PARENT makes the overlay span the whole 36x24 dp container, covering the relation
        // badge beneath it.
        LayoutParams crossParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        crossParams.gravity = Gravity.CENTER;
        crossImageView.setVisibility(View.GONE);
        addView(crossImageView, crossParams);

        centerImageView = new ImageView(context);
        centerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams centerParams = new LayoutParams(
                DensityUtil.dpToPx(DESIGN_ICON_DP * SCALE_VALUE),
                DensityUtil.dpToPx(DESIGN_ICON_DP * SCALE_VALUE)
        );
        centerParams.gravity = Gravity.CENTER;
        centerImageView.setVisibility(View.GONE);
        addView(centerImageView, centerParams);
    }

    public void bindData(CharacterTagData data) {
        // A null argument leaves every child as the previous bind left it.
        if (data == null) {
            return;
        }

        // The relation badge shows only for a non-null step other than UNKNOWN.
        boolean relationVisible = data.getRelationTagData() != null
                && data.getRelationTagData().getStep() != null
                && !IntimacyEnum.UNKNOWN.equals(data.getRelationTagData().getStep());
        relationTagView.setVisibility(relationVisible ? View.VISIBLE : View.GONE);
        // This is called whether or not the badge is visible, and the relation data may be null.
        relationTagView.bindData(data.getRelationTagData());

        // All four badges, the overlay included, are hidden here, because each branch below only
        // turns badges on. Without this, a badge from a previous bind would stay visible.
        resetEdgeBadges();

        if (relationVisible) {
            centerImageView.setVisibility(View.GONE);
            // 有关系标时：左侧显示 family，右侧优先显示组队标，否则显示社交状态角标
            if (data.isFamily()) {
                leftImageView.setImageResource(R.drawable.family_light);
                leftImageView.setVisibility(VISIBLE);
            }
            if (data.isTeamMember()) {
                rightImageView.setImageResource(R.drawable.team_recruit_tag_icon);
                rightImageView.setVisibility(View.VISIBLE);
            } else if (UserTypeEnum.NORMAL.equals(data.getUserType())) {
                bindVisibleSocialStatus(rightImageView, data.getConnectionStatus());
            } else {
                rightImageView.setVisibility(View.GONE);
            }
            return;
        }

        // Without a relation badge, the status icon goes to the center slot instead, and the team
        // flag is not used in this branch.
        if (data.isFamily()) {
            leftImageView.setImageResource(R.drawable.family_light);
            leftImageView.setVisibility(VISIBLE);
        }
        if (UserTypeEnum.NORMAL.equals(data.getUserType())) {
            bindVisibleSocialStatus(centerImageView, data.getConnectionStatus());
        }
    }

    /**
     * 每次 {@link #bindData} 时将四面挂件重置为 GONE，避免从有图态切到空态时仍占用版心。
     */
    private void resetEdgeBadges() {
        leftImageView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);
        crossImageView.setVisibility(View.GONE);
        centerImageView.setVisibility(View.GONE);
    }

    /** 自动驾驶聊天中时在 crossImageView 显示巡航图标并隐藏目标角标；否则按在线状态设置目标角标。 */
    private void bindVisibleSocialStatus(ImageView whichView, UserSocialConnectionClientStatusEnum status) {
        // While the user is chatting with autopilot, the overlay icon replaces the status icon in
        // whichever slot was requested.
        if (status == UserSocialConnectionClientStatusEnum.CHATTING_WITH_AUTOPILOT) {
            crossImageView.setImageResource(R.drawable.social_cruise);
            crossImageView.setVisibility(View.VISIBLE);
            whichView.setVisibility(View.GONE);
            return;
        }
        int res = socialStatusIconRes(status);
        // Zero is the "no icon" result from socialStatusIconRes, given for a null status or any
        // status other than ONLINE, BUSY and OFFLINE.
        if (res == 0) {
            whichView.setVisibility(View.GONE);
            return;
        }
        whichView.setImageResource(res);
        whichView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a status to a drawable id, returning 0 when there is no icon.
     */
    private int socialStatusIconRes(UserSocialConnectionClientStatusEnum status) {
        if (status == null) {
            return 0;
        }
        switch (status) {
            case ONLINE:
                return R.drawable.icon_user_online;
            case BUSY:
                return R.drawable.icon_user_busy;
            case OFFLINE:
                return R.drawable.icon_user_offline;
            default:
                return 0;
        }
    }

    /**
     * 会员徽标左侧距地图中心的水平距离（dp）。
     * 有右标或自动驾驶标时为半宽 + MEMBERSHIP_LEFT_GAP_FROM_TRAILING_EDGE_DP；
     * 仅有中心标时为角标半宽 + 同一间距；其余情况为 MEMBERSHIP_LEFT_GAP_FROM_CENTER_DP。
     */
    public int membershipBadgeLeftFromCenterDp() {
        // This yields 6 dp when the whole marker is not visible.
        if (getVisibility() != View.VISIBLE) {
            return MEMBERSHIP_LEFT_GAP_FROM_CENTER_DP;
        }
        // With the overlay or right badge showing, the result is 36 / 2 + 2 = 20 dp. With only the
        // center icon, it is 14 / 2 + 2 = 9 dp. Otherwise it is 6 dp.
        boolean hasSideTag = crossImageView.getVisibility() == View.VISIBLE
                || rightImageView.getVisibility() == View.VISIBLE;
        if (hasSideTag) {
            int halfW = LAYOUT_WIDTH_DP / 2;
            return halfW + MEMBERSHIP_LEFT_GAP_FROM_TRAILING_EDGE_DP;
        }
        if (centerImageView.getVisibility() == View.VISIBLE) {
            return ICON_SIZE_DP / 2 + MEMBERSHIP_LEFT_GAP_FROM_TRAILING_EDGE_DP;
        }
        return MEMBERSHIP_LEFT_GAP_FROM_CENTER_DP;
    }

    /**
     * 角色标签的可视高度（dp）。
     * <p>
     * 不可见或无角标时为 0；显示自动驾驶标时为 {@link #LAYOUT_HEIGHT_DP}；
     * 其它角标可见时为 {@link #ICON_SIZE_DP}。
     */
    public int topAnchorMarkerVisualHeightDp() {
        if (getVisibility() != View.VISIBLE) {
            return 0;
        }
        // The overlay fills the container, so it reports the full 24 dp height. Any edge or center
        // badge reports 14 dp.
        if (crossImageView.getVisibility() == View.VISIBLE) {
            return LAYOUT_HEIGHT_DP;
        }
        if (leftImageView.getVisibility() == View.VISIBLE
                || rightImageView.getVisibility() == View.VISIBLE
                || centerImageView.getVisibility() == View.VISIBLE) {
            return ICON_SIZE_DP;
        }
        return 0;
    }
}
