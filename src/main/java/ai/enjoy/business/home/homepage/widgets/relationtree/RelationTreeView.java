/*
 * Shows a full-screen overlay: a 440dp dark circle that holds a title, the center user's avatar
 * with an optional status badge, up to eight surrounding avatars joined to the center by line
 * images, and a close button. configData fills the title, the center avatar and the ring from the
 * given list. show adds the view to the activity's content frame and plays a 250ms
 * scale-and-fade-in. The close button fades the circle out and then either detaches the overlay or
 * finishes the host activity passed to configData. The circle starts at 0.6 scale and zero alpha,
 * so nothing is visible until startShowAnimation runs.
 */
package ai.enjoy.business.home.homepage.widgets.relationtree;

import ai.enjoy.R;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.user.UserRelationShipTreeVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.util.List;

public class RelationTreeView extends FrameLayout {
    private TextView titleLabel;        // 标题
    private ImageView centerAvatar;     // 中心用户头像
    private ImageView socialImageView;  // 中心用户在线状态
    private FrameLayout bgView;         // 中间圆形背景
    private IconFontView closeBtn;      // 关闭按钮

    /**
     * Kept so that addSurroundingAvatars can read entries by index; each index maps to one fixed
     * slot on the ring.
     */
    private List<RelationShipTreeUserInfo> userInfoList;    // 壳用户列表
    private boolean isSelf; // true: 本人，false：他人


    public RelationTreeView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RelationTreeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RelationTreeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        // The root fills its parent, so once show adds it to the content frame it covers the whole
        // activity.
        setLayoutParams(rootLayoutParams);
        // A clickable root consumes taps outside the circle, so they do not reach the views
        // underneath the overlay.
        setClickable(true);
        setFocusable(true);

        bgView = new FrameLayout(context);
        // The 440dp square gets an oval background and so appears as a circle; its center at 220dp
        // by 220dp is the origin for every ring position.
        int bgSizeDp = 440;
        int bgSizePx = DensityUtil.dpToPx(bgSizeDp);
        FrameLayout.LayoutParams bgViewLayoutParams = new LayoutParams(
                bgSizePx,
                bgSizePx
        );
        bgViewLayoutParams.gravity = Gravity.CENTER;
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#D9000000"));
        bgView.setBackground(bg);

        // These starting values equal the start values in startShowAnimation, so the first
        // animation frame does not jump.
        bgView.setScaleX(0.6f);
        bgView.setScaleY(0.6f);
        bgView.setAlpha(0f);
        addView(bgView, bgViewLayoutParams);

        titleLabel = new TextView(context);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextSize(20);
        titleLabel.setGravity(Gravity.CENTER);
        // This is the default title; configData replaces it according to isSelf.
        titleLabel.setText(R.string.relationship_tree);
        UIUtil.applyHindTypefaceWithWeight(getContext(), titleLabel, 600);
        int titleLabelHeightDp = 32;
        int titleLabelHeightPx = DensityUtil.dpToPx(titleLabelHeightDp);
        FrameLayout.LayoutParams titleLabelLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                titleLabelHeightPx
        );
        // The title sits at the top center of the circle, 44dp below its top edge.
        titleLabelLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        int marginTopDp = 44;
        int marginTopPx = DensityUtil.dpToPx(marginTopDp);
        titleLabelLayoutParams.topMargin = marginTopPx;
        bgView.addView(titleLabel, titleLabelLayoutParams);

        centerAvatar = new ImageView(context);
        centerAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int centerAvatarSizeDp = 104;
        int centerAvatarSizePx = DensityUtil.dpToPx(centerAvatarSizeDp);
        FrameLayout.LayoutParams centerAvatarLayoutParams = new LayoutParams(
                centerAvatarSizePx,
                centerAvatarSizePx
        );
        // The 104dp centered avatar has a 52dp radius, and that is the 52dp offset the ring uses
        // to start vertical and horizontal lines at its edge.
        centerAvatarLayoutParams.gravity = Gravity.CENTER;
        GradientDrawable avatarBg = new GradientDrawable();
        avatarBg.setShape(GradientDrawable.OVAL);
        avatarBg.setColor(Color.WHITE);
        centerAvatar.setBackground(avatarBg);
        // Clipping to the oval background outline keeps the image round even before Glide's
        // circle-cropped result arrives.
        centerAvatar.setClipToOutline(true);
        bgView.addView(centerAvatar, centerAvatarLayoutParams);

        socialImageView = new ImageView(context);
        socialImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        socialImageView.setVisibility(GONE);
        int socialImageViewSizeDp = 20;
        int socialImageViewSizePx = DensityUtil.dpToPx(socialImageViewSizeDp);
        FrameLayout.LayoutParams socialImageViewLayoutParams = new FrameLayout.LayoutParams(
                socialImageViewSizePx,
                socialImageViewSizePx
        );
        // FrameLayout centers the child and then shifts it by leftMargin minus rightMargin and by
        // topMargin minus bottomMargin. That gives 34 - (-7) = 41dp right and 34 - 0 = 34dp down
        // from center, about 53dp out, near the lower-right rim of the 52dp-radius avatar.
        socialImageViewLayoutParams.gravity = Gravity.CENTER;
        socialImageViewLayoutParams.rightMargin = DensityUtil.dpToPx(-7);
        socialImageViewLayoutParams.bottomMargin = 0;
        socialImageViewLayoutParams.leftMargin = DensityUtil.dpToPx(34);
        socialImageViewLayoutParams.topMargin = DensityUtil.dpToPx(34);
        bgView.addView(socialImageView, socialImageViewLayoutParams);

        closeBtn = new IconFontView(context);
        closeBtn.setIconCodeFromResource(R.string.icon_close_stroke);
        closeBtn.setTextSize(36f);
        closeBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        int closeBtnSizeDp = 36;
        int closeBtnSizePx = DensityUtil.dpToPx(closeBtnSizeDp);
        FrameLayout.LayoutParams closeBtnLayoutParams = new FrameLayout.LayoutParams(
                closeBtnSizePx,
                closeBtnSizePx
        );
        // The close button sits at the bottom center of the circle, 12dp above its lower edge.
        closeBtnLayoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        closeBtnLayoutParams.bottomMargin = DensityUtil.dpToPx(12);
        bgView.addView(closeBtn, closeBtnLayoutParams);

        // With no host activity the overlay only detaches itself; with one, the activity is
        // finished after the fade.
        closeBtn.setOnClickListener(view -> {
            if (hostActivity == null) {
                dismiss();
            } else {
                dismissAndFinish(hostActivity);
            }
        });
    }


    /**
     * This overload passes no host activity, so the close button later uses dismiss rather than
     * dismissAndFinish.
     */
    public void configData(List<RelationShipTreeUserInfo> userInfoList, String avatarUrl, UserTypeEnum userType, boolean isSelf) {
        configData(userInfoList, avatarUrl, userType, isSelf, null);
    }
    /**
     * Set by configData; it decides which close path the close button takes.
     */
    private Activity hostActivity;

    /**
     * 配置用户数据
     * @param userInfoList 壳用户列表
     * @param avatarUrl 中心主用户用户头像
     * @param userType 中心主用户用户类型
     * @param isSelf true: 本人，false：他人
     * @param hostActivity 当前宿主 Activity -> 用来做销毁
     */
    public void configData(List<RelationShipTreeUserInfo> userInfoList, String avatarUrl, UserTypeEnum userType, boolean isSelf, Activity hostActivity) {
        // The list must be stored before addSurroundingAvatars runs, because that method reads the
        // field and not a parameter.
        this.userInfoList = userInfoList;
        this.isSelf = isSelf;
        this.hostActivity = hostActivity;

        if (isSelf) {
            titleLabel.setText(R.string.relationship_tree);
        } else {
            titleLabel.setText(R.string.common_friends);
        }
        // A null or empty URL leaves the white oval background showing in place of a picture.
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            Glide.with(getContext())
                    .load(ResourceConfig.getInstance().getFullResourceUrl(avatarUrl))
                    .circleCrop()
                    .into(centerAvatar);
        }
        // Calling equals on the constant makes a null userType simply hide the badge. The badge
        // shows only for NORMAL users.
        boolean isShowSocialIcon = UserTypeEnum.NORMAL.equals(userType);
        socialImageView.setVisibility(isShowSocialIcon ? VISIBLE : GONE);
        if (isShowSocialIcon) {
            socialImageView.setImageResource(R.drawable.icon_user_online);
        }
        // A null list adds no ring; an empty list gives zero loop passes.
        if (userInfoList != null) {
            addSurroundingAvatars();
        }
    }

    /**
     * 添加周围头像和线条
     */
    private void addSurroundingAvatars() {
        // 依次获取用户信息，最多抽取前 8 个用户进行展示
        int userCount = Math.min(userInfoList.size(), 8);

        // 220dp is half of the 440dp circle. The ring children get no gravity, so FrameLayout
        // places them from bgView's top-left corner, and their margins act as absolute x/y offsets
        // from that corner.
        int centerX = DensityUtil.dpToPx(220);
        int centerY = DensityUtil.dpToPx(220);

        // Each surrounding avatar is a 48dp square and each line image a 40dp square; the half
        // sizes center them on an axis.
        int avatarSizePx = DensityUtil.dpToPx(48);
        int avatarHalfSizePx = avatarSizePx / 2;
        int lineSizePx = DensityUtil.dpToPx(40);
        int lineHalfSizePx = lineSizePx / 2;
        for (int i = 0; i < userCount; i++) {
            RelationShipTreeUserInfo userInfo = userInfoList.get(i);
            // A skipped entry still uses up its slot index, so that slot stays empty. The ninth
            // user never moves in, because only the first eight indices are read.
            if (userInfo.getAvatar() == null || userInfo.getAvatar().isEmpty()) {
                continue;
            }
            RelationTreeAvatarView avatarTreeView = new RelationTreeAvatarView(getContext());
            avatarTreeView.setAvatarUrl(userInfo.getAvatar());
            // The same NORMAL-only badge rule as the center avatar, applied to each entry's own
            // userType.
            boolean isShowSocialIcon = UserTypeEnum.NORMAL.equals(userInfo.getUserType());
            avatarTreeView.setSocialIconVisible(isShowSocialIcon);
            if (isShowSocialIcon) {
                avatarTreeView.getSocialImageView().setImageResource(R.drawable.icon_user_online);
            }

            FrameLayout.LayoutParams avatarLayoutParams = new FrameLayout.LayoutParams(
                    avatarSizePx,
                    avatarSizePx
            );
            ImageView avatarLineImageView = new ImageView(getContext());
            FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(
                    lineSizePx,
                    lineSizePx
            );
            // Slots run clockwise from the top: 0 top, 2 right, 4 bottom and 6 left, with
            // diagonals between. Slots on the same axis or diagonal reuse one line drawable: line1
            // for 0/4, line2 for 1/5, line3 for 2/6 and line4 for 3/7.
            switch (i) {
                case 0:
                    // 第一个位置，顶部、竖向
                    avatarLayoutParams.leftMargin = centerX - avatarHalfSizePx;
                    // Worked example: left = 220 - 24 = 196dp and top = 220 - 52 - 39 - 48 = 81dp.
                    // The avatar therefore ends at 129dp, just above the line.
                    avatarLayoutParams.topMargin = centerY - DensityUtil.dpToPx(52) - DensityUtil.dpToPx(39) - avatarSizePx;

                    lineLayoutParams.leftMargin = centerX - lineHalfSizePx;
                    // The line spans 128dp to 168dp, and 168dp = 220 - 52 is the top edge of the
                    // center avatar.
                    lineLayoutParams.topMargin = centerY - DensityUtil.dpToPx(52) - lineSizePx;

                    avatarLineImageView.setImageResource(R.drawable.hometree_line1);
                    break;
                case 1:
                    // 第二个位置，右-上
                    avatarLayoutParams.leftMargin = centerX + DensityUtil.dpToPx(60);
                    // The avatar's bottom-left corner lands 60dp right of and 60dp above the
                    // center, at 280dp by 160dp.
                    avatarLayoutParams.topMargin = centerY - DensityUtil.dpToPx(60) - avatarSizePx;

                    lineLayoutParams.leftMargin = centerX + DensityUtil.dpToPx(34);
                    lineLayoutParams.topMargin = centerY - DensityUtil.dpToPx(34) - lineSizePx;
                    avatarLineImageView.setImageResource(R.drawable.hometree_line2);
                    break;
                case 2:
                    // 第三个位置，右
                    avatarLayoutParams.leftMargin = centerX + DensityUtil.dpToPx(52) + DensityUtil.dpToPx(49);
                    // Left = 220 + 52 + 49 = 321dp, so the 48dp avatar spans 321dp to 369dp,
                    // vertically centered on the circle.
                    avatarLayoutParams.topMargin = centerY - avatarHalfSizePx;

                    // The line spans 277dp to 317dp, starting 5dp past the center avatar's right
                    // edge at 272dp.
                    lineLayoutParams.leftMargin = centerX + DensityUtil.dpToPx(52) + DensityUtil.dpToPx(5);
                    lineLayoutParams.topMargin = centerY - lineHalfSizePx;
                    avatarLineImageView.setImageResource(R.drawable.hometree_line3);
                    break;
                case 3:
                    // 第四个位置，右-下
                    avatarLayoutParams.leftMargin = centerX + DensityUtil.dpToPx(60);
                    avatarLayoutParams.topMargin = centerY + DensityUtil.dpToPx(60);

                    lineLayoutParams.leftMargin = centerX + DensityUtil.dpToPx(37);
                    lineLayoutParams.topMargin = centerY + DensityUtil.dpToPx(36);
                    avatarLineImageView.setImageResource(R.drawable.hometree_line4);
                    break;
                case 4:
                    // 第五个位置，底部-竖向
                    avatarLayoutParams.leftMargin = centerX - avatarHalfSizePx;
                    // Top = 220 + 52 + 41 = 313dp, the mirror of slot 0 below the center avatar.
                    avatarLayoutParams.topMargin = centerY + DensityUtil.dpToPx(52) + DensityUtil.dpToPx(41);

                    lineLayoutParams.leftMargin = centerX - lineHalfSizePx;
                    lineLayoutParams.topMargin = centerY + DensityUtil.dpToPx(52);
                    avatarLineImageView.setImageResource(R.drawable.hometree_line1);
                    break;
                case 5:
                    // 第六个位置，左-下
                    avatarLayoutParams.leftMargin = centerX - DensityUtil.dpToPx(60) - avatarSizePx;
                    avatarLayoutParams.topMargin = centerY + DensityUtil.dpToPx(60);

                    lineLayoutParams.leftMargin = centerX - DensityUtil.dpToPx(34) - lineSizePx;
                    lineLayoutParams.topMargin = centerY + DensityUtil.dpToPx(34);
                    avatarLineImageView.setImageResource(R.drawable.hometree_line2);
                    break;
                case 6:
                    // 第七个位置，左
                    avatarLayoutParams.leftMargin = centerX - DensityUtil.dpToPx(52) - DensityUtil.dpToPx(49) - avatarSizePx;
                    avatarLayoutParams.topMargin = centerY - avatarHalfSizePx;

                    // The mirror of slot 2: the line's right edge is at 220 - 57 = 163dp.
                    lineLayoutParams.leftMargin = centerX - DensityUtil.dpToPx(52) - DensityUtil.dpToPx(5) - lineSizePx;
                    lineLayoutParams.topMargin = centerY - lineHalfSizePx;

                    avatarLineImageView.setImageResource(R.drawable.hometree_line3);
                    break;
                case 7:
                    // 第八个位置，左-上
                    avatarLayoutParams.leftMargin = centerX - DensityUtil.dpToPx(60) - avatarSizePx;
                    avatarLayoutParams.topMargin = centerY - DensityUtil.dpToPx(60) - avatarSizePx;

                    // The 37dp and 36dp offsets mirror slot 3, with the line's size subtracted so
                    // its far corner faces the center.
                    lineLayoutParams.leftMargin = centerX - DensityUtil.dpToPx(37) - lineSizePx;
                    lineLayoutParams.topMargin = centerY - DensityUtil.dpToPx(36) - lineSizePx;
                    avatarLineImageView.setImageResource(R.drawable.hometree_line4);
                    break;
            }
            // The line is added before its avatar, so wherever the two overlap the avatar draws on
            // top.
            bgView.addView(avatarLineImageView, lineLayoutParams);
            bgView.addView(avatarTreeView, avatarLayoutParams);
        }
    }

    /**
     * 外部添加显示，添加到 self 的 content 布局中
     * @param self 附着的 Activity
     */
    public void show(Activity self) {
        this.attachedActivity = self;
        // The overlay goes into the activity's content frame instead of a separate window, so it
        // shares that activity's lifetime.
        ViewGroup decorView = self.getWindow().getDecorView().findViewById(android.R.id.content);
        decorView.addView(this);
        // 触发显示动画
        startShowAnimation();
    }
    /**
     * 开始显示动画
     */
    public void startShowAnimation() {
        // 同时执行缩放和透明度动画
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(bgView, "scaleX", 0.6f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(bgView, "scaleY", 0.6f, 1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bgView, "alpha", 0f, 1f);
        // Scale and alpha run together over 250ms, growing the circle from 0.6 to full size while
        // it fades in.
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.setDuration(250);
        animatorSet.start();
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        // 触发隐藏动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bgView, "alpha", 1f, 0f);
        // Only alpha animates here. Removal waits for onAnimationEnd, so the fade stays visible
        // before the view leaves the hierarchy.
        alphaAnimator.setDuration(250);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The parent null check lets the end callback run even if the view has already
                // been detached.
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(RelationTreeView.this);
                }
            }
        });
        alphaAnimator.start();
    }

    /**
     * 销毁
     * @param activity 当前需要 finish 的 Activity
     */
    public void dismissAndFinish(Activity activity) {
        // 触发隐藏动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bgView, "alpha", 1f, 0f);
        // This path never removes the overlay; it goes away with the finished activity.
        alphaAnimator.setDuration(250);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The isFinishing check keeps a second tap, or an activity that is already
                // closing, from calling finish again.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                    // Zero transitions right after finish suppress the exit animation, so the fade
                    // is the only visible effect.
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        alphaAnimator.start();
    }
    private Activity attachedActivity;





    /**
     * One ring entry, built either from a UserRelationShipTreeVO or from its three values
     * directly.
     */
    public static class RelationShipTreeUserInfo {
        private Long userId;        // 用户 Id
        private UserTypeEnum userType;  // 当前账号类型（壳用户、普通用户）
        private String avatar;  // 用户头像

        public RelationShipTreeUserInfo(UserRelationShipTreeVO info) {
            // A null VO leaves all three fields null, so addSurroundingAvatars skips that entry
            // for lack of an avatar.
            if (info != null) {
                this.userId = info.getUserId();
                this.userType = info.getUserType();
                this.avatar = info.getAvatar();
            }
        }

        public RelationShipTreeUserInfo(Long userId, UserTypeEnum userType, String avatar) {
            this.userId = userId;
            this.userType = userType;
            this.avatar = avatar;
        }

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public UserTypeEnum getUserType() {
            return userType;
        }

        public void setUserType(UserTypeEnum userType) {
            this.userType = userType;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
