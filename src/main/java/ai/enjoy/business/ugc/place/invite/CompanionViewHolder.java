/*
 * Binds one companion row of a RecyclerView list: name, age, avatar, relation level and progress
 * bar, business tag, social status icon, membership badge, team-recruit mark and a favor star. The
 * constructor looks up the child views once and prepares the favor Lottie. Each bind() call
 * refills the views from a CompanionRespVO and replaces every click listener with closures over
 * that VO, so taps on a recycled row report the item bound last. When a relation is broken up, the
 * bar turns grey, Invite becomes Rekindle and the favor control is hidden. playFavorAnimation is
 * called from outside after a favor toggle and updates only the favor views.
 */
package ai.enjoy.business.ugc.place.invite;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.chat.widget.charactercard.PercentStopsGradientDrawable;
import ai.enjoy.business.membership.MembershipBadgeBinder;
import ai.enjoy.business.membership.MembershipBadgeView;
import ai.enjoy.business.team.TeamNativeCoordinator;
import ai.enjoy.business.ugc.place.vo.RelationTagData;
import ai.enjoy.business.ugc.place.widgets.RelationTagView;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.RelationBasicInfoVO;
import ai.enjoy.net.api.relation.CompanionRespVO;
import ai.enjoy.net.api.user.CompanionBasicInfoVO;
import ai.enjoy.net.api.user.UserSocialConnectionClientStatusEnum;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

public class CompanionViewHolder extends RecyclerView.ViewHolder {

    private View containerView;
    private ImageView avatarView;
    private TextView nameLabel;
    private TextView ageLabel;
    private TextView tagLabel;
    private ImageView socialImageView;
    private MembershipBadgeView membershipBadgeView;
    private ImageView familyMarkView;
    private ImageView homeImageView;
    private ImageView recruitImageView;
    private RelationTagView relationTagView;
    private ProgressBar progressBar;
    private TextView currentLevelLabel;
    private TextView levelLabel;
    private Button addButton;
    private FrameLayout favorContainer;
    private ImageView favorButton;
    private LottieAnimationView favorAnimation;

    /**
     * Counts recruit-tag lookups for this holder. Each bindRecruitTag call takes the next number,
     * and a callback whose number is no longer the latest is dropped. This keeps a slow answer for
     * an earlier item from showing the mark on a row that has since been rebound.
     */
    private long teamRecruitRequestSeq = 0L;

    /**
     * Every field is filled from the item layout here, once per holder, so bind() can reuse them
     * on every recycle without searching the view tree again.
     */
    public CompanionViewHolder(@NonNull View itemView) {
        super(itemView);
        containerView = itemView.findViewById(R.id.container_view);
        avatarView = itemView.findViewById(R.id.avatar_view);
        nameLabel = itemView.findViewById(R.id.name_label);
        ageLabel = itemView.findViewById(R.id.age_label);
        tagLabel = itemView.findViewById(R.id.tag_label);
        socialImageView = itemView.findViewById(R.id.social_image_view);
        membershipBadgeView = itemView.findViewById(R.id.membership_badge_view);
        familyMarkView = itemView.findViewById(R.id.family_mark_view);
        homeImageView = itemView.findViewById(R.id.home_image_view);
        recruitImageView = itemView.findViewById(R.id.recruit_image_view);
        relationTagView = itemView.findViewById(R.id.relation_tag_view);
        progressBar = itemView.findViewById(R.id.progress_bar);
        currentLevelLabel = itemView.findViewById(R.id.current_level_label);
        levelLabel = itemView.findViewById(R.id.level_label);
        addButton = itemView.findViewById(R.id.add_button);
        favorContainer = itemView.findViewById(R.id.favor_container);
        favorButton = itemView.findViewById(R.id.favor_button);
        favorAnimation = itemView.findViewById(R.id.favor_animation);
        // 设置 Lottie 动画
        favorAnimation.setAnimation("studio_star_animation.json");
        // 设置动画只播放一次
        favorAnimation.setRepeatCount(0);
        // 设置播放速度
        favorAnimation.setSpeed(2.5f);

        MembershipBadgeBinder.applyOtherHomeStyle(membershipBadgeView);
    }

    /**
     * invited both dims and disables the add button and changes what taps do. Any listener may be
     * null, and then its taps do nothing.
     */
    public void bind(CompanionRespVO vo, boolean invited, InviteCompanionAdapter.OnItemClickListener itemListener, InviteCompanionAdapter.OnInviteClickListener inviteListener, InviteCompanionAdapter.OnHomeClickListener homeListener, InviteCompanionAdapter.OnFavorClickListener favorListener) {
        // With no VO or no companion, only the recruit mark, the name and age texts and the five
        // click listeners are reset. The recruit lookup still runs, with a null user id.
        if (vo == null || vo.getCompanion() == null) {
            bindRecruitTag(null);
            nameLabel.setText("");
            ageLabel.setText("");
            itemView.setOnClickListener(null);
            addButton.setOnClickListener(null);
            avatarView.setOnClickListener(null);
            homeImageView.setOnClickListener(null);
            favorContainer.setOnClickListener(null);
            return;
        }

        CompanionBasicInfoVO cv = vo.getCompanion();
        RelationBasicInfoVO relation = vo.getRelation();

        nameLabel.setText(cv.getGivenName() != null ? cv.getGivenName() : "");
        // The age carries a leading comma so it reads after the name; for example, age 24 is shown
        // as ", 24".
        ageLabel.setText(cv.getAge() != null ? ", " + cv.getAge() : "");

        if (cv.getAvatar() != null) {
            Glide.with(itemView.getContext())
                 .load(ResourceConfig.getInstance().getFullResourceUrl(cv.getAvatar()))
                 .into(avatarView);
        } else {
            // Clearing the view drops the avatar left from the row's previous item and cancels any
            // Glide load still pending for this view.
            Glide.with(itemView.getContext()).clear(avatarView);
        }

        // 亲密关系
        if (relation != null) {
            // Shows the level the relation reaches next, or 0 when it is unknown; for example, a
            // nextLevel of 5 gives "LV 5".
            levelLabel.setText("LV " + (relation.getNextLevel() != null ? relation.getNextLevel() : 0));
            String currentLevel = "";
            // Family is checked first, then rival, then friend. For example, a family relation
            // with no relation name at current level 3 gives "Family·LV3", and a friend with no
            // step name gives "·LV3".
            if(relation.getFamily()){
                // family
                String relationName = relation.getFamilyRelationName() != null ? relation.getFamilyRelationName() : "Family";
                currentLevel = relationName + "·LV"+relation.getCurrentLevel();
            } else if(relation.isRival()){
                currentLevel = "Rival·LV"+relation.getCurrentLevel();
            } else {
                // friend
                String stepName = relation.getCurrentStepName() != null ? relation.getCurrentStepName() : "";
                currentLevel = stepName + "·LV"+relation.getCurrentLevel();
            }
            currentLevelLabel.setText(currentLevel);
            float progress = relation.getProgress();
            // The fraction is scaled by 100 and truncated by the cast, so 0.375 becomes 37.
            progressBar.setProgress((int)(progress * 100f));
            
            // 将 currentStepName 转换为 IntimacyEnum 并更新 RelationTagView
            RelationTagData tagData = new RelationTagData();
            // The tag step comes from the raw step name through IntimacyEnum.fromServerKey, while
            // the friend label above falls back to an empty string.
            IntimacyEnum intimacyEnum = IntimacyEnum.fromServerKey(relation.getCurrentStepName());
            tagData.setStep(intimacyEnum);
            tagData.setRelationLine(relation.getRelationLine());
            relationTagView.bindData(tagData);

            // A broken-up relation gets the invalid bar drawable, a grey tint and the "Rekindle"
            // caption. The other branch clears the tint and installs a fresh gradient, because a
            // recycled row may still carry the grey style.
            if(relation.getBreakUp()){
                progressBar.setProgressDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_progress_drawable_invalid));
                addButton.setText("Rekindle");
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#E2E2E2")));
            }else{
                // 渐变样式（PercentStopsGradientDrawable + ScaleDrawable）
                progressBar.setProgressTintList(null);
                applyPercentStopsProgressDrawable(progressBar.getContext());;
                addButton.setText("Invite");
            }
            familyMarkView.setVisibility(relation.getFamily() ? View.VISIBLE : View.GONE);
        } else {
            // Without a relation, the level texts are emptied, the bar is set to 0, the caption
            // reverts to "Invite" and the family mark is hidden.
            levelLabel.setText("");
            currentLevelLabel.setText("");
            progressBar.setProgress(0);
            addButton.setText("Invite");
            familyMarkView.setVisibility(View.GONE);
        }

        // 标签
        if (cv.getBizTag() != null && !cv.getBizTag().isEmpty() && !cv.isRealPerson()) {
            tagLabel.setText(cv.getBizTag().get(0));
            tagLabel.setVisibility(View.VISIBLE);
        } else {
            tagLabel.setVisibility(View.GONE);
        }

        // Runs after the caption is chosen above, so for a real person chatting with autopilot it
        // can replace that caption with "Join".
        showSocialUI(vo);

        // Membership badge binding
        MembershipBadgeBinder.bind(membershipBadgeView, vo.getMembershipLevel());
        
        // Team Mode: bind recruit tag via TeamNativeCoordinator
        bindRecruitTag(cv.getUserId());

        // Favor button - 设置初始状态
        boolean isFavor = vo.getIsFavor() != null && vo.getIsFavor();
        // The icon follows the stored favor flag, and the star animation is hidden so that a run
        // left from the previous item does not show.
        updateFavorIcon(isFavor);
        favorAnimation.setVisibility(View.GONE); // 初始隐藏动画

        // Breakup 状态下 Favor 透明不可点
        boolean isBreakup = relation != null && relation.getBreakUp();
        // Breakup rows keep the favor control in the layout but make it fully transparent and
        // unclickable, so the row's layout does not shift.
        if (isBreakup) {
            favorContainer.setAlpha(0f);
            favorContainer.setClickable(false);
        } else {
            favorContainer.setAlpha(1f);
            favorContainer.setClickable(true);
        }
        
        // Favor button click listener
        favorContainer.setOnClickListener(v -> {
            // The flag is read again from the VO at tap time rather than taken from isFavor, so a
            // change made to this same VO after binding is what gets reported.
            if (favorListener != null) {
                boolean currentFavor = vo.getIsFavor() != null && vo.getIsFavor();
                favorListener.onFavorClick(vo, currentFavor);
            }
        });
        // setOnClickListener makes a view clickable again, so clickability has to be set again
        // after it to keep breakup rows unclickable.
        favorContainer.setClickable(!isBreakup);

        // An invited row shows the button at half alpha and disabled.
        addButton.setEnabled(!invited);
        addButton.setAlpha(invited ? 0.5f : 1f);

        itemView.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(vo);
            }
        });

        // Breakup is checked first and reports Rekindle. Otherwise onInviteClick fires only for
        // rows not yet invited.
        addButton.setOnClickListener(v -> {
            if (inviteListener != null) {
                // Breakup 状态：点击穿透为 Rekindle
                if (vo != null && vo.getRelation() != null && vo.getRelation().getBreakUp()) {
                    inviteListener.onRekindleClick(vo);
                    return;
                }
                if (!invited) {
                    inviteListener.onInviteClick(vo);
                }
            }
        });

        // The avatar follows the add button's rules, Rekindle for breakups and otherwise Invite
        // for rows not yet invited, but the avatar itself is never disabled here.
        avatarView.setOnClickListener(v -> {
            if (inviteListener != null) {
                // 头像点击两条路：Breakup -> Rekindle；否则等同 Invite
                if (vo != null && vo.getRelation() != null && vo.getRelation().getBreakUp()) {
                    inviteListener.onRekindleClick(vo);
                    return;
                }
                if (!invited && vo != null) {
                    inviteListener.onInviteClick(vo);
                }
            }
        });

        homeImageView.setOnClickListener(v -> {
            // For COMPANION users canOpenHome checks only the user id, so the majorHomeId passed
            // here may be null.
            if (homeListener != null && canOpenHome(vo)) {
                homeListener.onHomeClick(vo, vo.getMajorHomeId());
            }
        });
    }

    /**
     * Hides the mark at once, then asks TeamNativeCoordinator whether this user is in the current
     * team and shows the mark only if the latest request answers yes.
     */
    private void bindRecruitTag(Long userId) {
        final long seq = ++teamRecruitRequestSeq;
        recruitImageView.setVisibility(View.GONE);
        TeamNativeCoordinator.isCompanionInCurrentTeam(userId, included -> {
            // For example, the row is bound to A with seq 4 and then to B with seq 5; A's late
            // callback carries 4 and is ignored.
            if (seq != teamRecruitRequestSeq) return;
            recruitImageView.setVisibility(included ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * 是否允许打开主页：若为 COMPANION 则需有 userId；其他类型则需有 majorHomeId
     */
    private boolean canOpenHome(CompanionRespVO vo) {
        if (vo == null || vo.getCompanion() == null) return false;
        CompanionBasicInfoVO cv = vo.getCompanion();
        // COMPANION users need a user id to open a home, and all other user types need a major
        // home id.
        if (UserTypeEnum.COMPANION.equals(cv.getUserType())) {
            return cv.getUserId() != null;
        }
        return vo.getMajorHomeId() != null;
    }

    /**
     * 应用渐变进度样式：PercentStopsGradientDrawable + ScaleDrawable
     */
    private void applyPercentStopsProgressDrawable(Context context) {
        if (progressBar == null) {
            return;
        }
        
        // density is used only for the inset. At density 3, max(1, 1.5) gives 1.5, which rounds to
        // 2 px; at density 1, the 1 px floor gives 1 px.
        float scale = context.getResources().getDisplayMetrics().density;
        // 渐变宽度 100dp
        float progressWidthDp = 100f;
        // A fixed 100dp, for example 300 px at density 3, is passed as the gradient's width
        // argument, whatever width the bar itself has.
        float progressWidthPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                progressWidthDp,
                context.getResources().getDisplayMetrics()
        );
        
        // 计算 inset 值
        final float progressInset = Math.max(1f, 0.5f * scale);
        final int progressInsetPx = Math.round(progressInset);
        
        // 加载背景 drawable
        Drawable bgBase = ContextCompat.getDrawable(context, R.drawable.progress_bg_invite);
        
        // 创建百分比渐变 drawable（#FE9C8A → #FFE7A9 → #FFFFFF）
        PercentStopsGradientDrawable fillGradient = new PercentStopsGradientDrawable(
            new int[]{
                Color.parseColor("#FE9C8A"),  // 起始颜色
                Color.parseColor("#FFE7A9"),  // 中间过渡色
                Color.parseColor("#FFFFFF"),  // 中间过渡色
                Color.parseColor("#FFFFFF")   // 结束颜色（保持白色）
            },
            new float[]{0.0f, 0.653647f, 0.995f, 1.0f},  // 百分比位置
            progressWidthPx,
            0.62f,
            1.0f
        );
        
        // 创建 ScaleDrawable 用于进度填充
        Drawable fillDrawable = new ScaleDrawable(fillGradient, Gravity.LEFT, 1f, -1f);
        
        // 添加 inset 边距
        Drawable progressDrawable = new InsetDrawable(
            fillDrawable,
            progressInsetPx,
            progressInsetPx,
            progressInsetPx,
            progressInsetPx
        );
        
        // 创建层列表：背景 + 进度
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgBase, progressDrawable});
        // ProgressBar finds its layers by these ids. It sets the progress layer's level from the
        // current progress, and the ScaleDrawable shows that share of the width from the left (for
        // example, 37 of 100 shows 37%) while leaving the height unscaled.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        
        // Replaces whatever drawable was set before, including the grey one installed for breakup
        // rows.
        progressBar.setProgressDrawable(layerDrawable);
    }

    /**
     * 更新 Favor 图标状态
     */
    private void updateFavorIcon(boolean isFavor) {
        int iconRes = isFavor ? R.drawable.studio_moment_likes : R.drawable.studio_things_unlikes;
        favorButton.setImageResource(iconRes);
        // 选中时轻微缩小
        float scale = isFavor ? 0.88f : 1.0f;
        // Scale is set in both states so that a recycled row does not keep the icon at the 0.88
        // size it has when favored.
        favorButton.setScaleX(scale);
        favorButton.setScaleY(scale);
    }

    /**
     * 播放 Favor 动画
     */
    public void playFavorAnimation(boolean isFavor) {
        // 始终刷新图标与缩放
        updateFavorIcon(isFavor);
        // Only turning favor on plays the star; turning it off just swaps the icon and its scale.
        if (isFavor) {
            // 显示动画视图
            favorAnimation.setVisibility(View.VISIBLE);
            // 播放 Lottie 动画
            favorAnimation.setProgress(0f);
            // The progress is rewound to 0 first, so a replay starts from the beginning even if an
            // earlier run was cut short.
            favorAnimation.playAnimation();
            
            // 动画播放完成后隐藏并移除监听器
            favorAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                // The listener removes itself once the animation ends, so listeners do not pile up
                // across completed plays.
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 动画播放完成后隐藏
                    favorAnimation.setVisibility(View.GONE);
                    // 移除监听器，避免重复回调
                    favorAnimation.removeAnimatorListener(this);
                }
            });
        }
    }

    /**
     * Hides the status icon, sets the name to the brand colour and shows the home icon before any
     * branch, because the early returns below leave exactly these defaults in place.
     */
    private void showSocialUI(CompanionRespVO vo) {

        socialImageView.setVisibility(View.GONE);
        nameLabel.setTextColor(nameLabel.getContext().getColor(R.color.brand_600));

        homeImageView.setVisibility(View.VISIBLE);

        // Only real-person companions show a social status; a null status keeps the defaults.
        if(vo.getCompanion()!=null && vo.getCompanion().isRealPerson()){
            // 真人：展示社交连接状态

            UserSocialConnectionClientStatusEnum status = vo.getUserSocialConnectionStatus();
            if(status==null){
                return;
            }

            if(status==null){
                return;
            }

            // "Join" replaces the Invite or Rekindle caption set in bind for this status only;
            // other statuses keep that caption.
            if(UserSocialConnectionClientStatusEnum.CHATTING_WITH_AUTOPILOT.equals(status)){
                addButton.setText("Join");
            }

            // Each listed status sets its own icon and shows it. CONNECT instead greys the name
            // and keeps the icon hidden, and any status not listed keeps the defaults.
            switch (status){
                case PAID_WITH_AUTOPILOT: {
                    // 真人状态-付费中
                    socialImageView.setImageResource(R.drawable.icon_user_pay);
                    socialImageView.setVisibility(View.VISIBLE);
                    break;
                }
                case CHATTING_WITH_AUTOPILOT: {
                    // 真人状态-辅助中
                    socialImageView.setImageResource(R.drawable.social_cruise);
                    socialImageView.setVisibility(View.VISIBLE);
                    break;
                }
                case OFFLINE: {
                    // 离线
                    socialImageView.setImageResource(R.drawable.icon_user_offline);
                    socialImageView.setVisibility(View.VISIBLE);
                    break;
                }
                case BUSY: {
                    // 繁忙
                    socialImageView.setImageResource(R.drawable.icon_user_busy);
                    socialImageView.setVisibility(View.VISIBLE);
                    break;
                }
                case ONLINE: {
                    // 在线
                    socialImageView.setImageResource(R.drawable.icon_user_online);
                    socialImageView.setVisibility(View.VISIBLE);
                    break;
                }
                case CONNECT: {
                    // 未连接
                    nameLabel.setTextColor(Color.parseColor("#803C3C43"));
                    socialImageView.setVisibility(View.GONE);
                    break;
                }
            }

        }
    }
}
