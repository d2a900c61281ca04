package ai.enjoy.business.ugc.place.widgets;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.home.carrypet.CarryPetOverlayView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.membership.MembershipBadgeBinder;
import ai.enjoy.business.membership.MembershipBadgeView;
import ai.enjoy.business.team.TeamNativeCoordinator;
import ai.enjoy.business.ugc.place.CompanionProfileDisplayHelper;
import ai.enjoy.business.ugc.place.vo.CharacterTagData;
import ai.enjoy.business.ugc.place.vo.RelationTagData;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.CompanionTagTypeEnum;
import ai.enjoy.net.api.companion.CompanionTagVO;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.CompanionExtraInfoVO;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.net.api.user.InviteUserSocialVO;
import ai.enjoy.net.api.user.UserSocialConnectionClientStatusEnum;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.IOversizeClipView;
import ai.enjoy.widgets.debug.BoxDataProvider;
import ai.enjoy.widgets.debug.DebugBoundsConfig;
import ai.enjoy.widgets.debug.DebugBoundsOverlayHelper;
import ai.enjoy.widgets.debug.ImageBoxMapper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements IOversizeClipView so a parent can ask whether a point outside this cell's bounds
 * still belongs to it, which is true only over the visible story continue button.
 */
public class MapCellView extends PlaceCellView implements IOversizeClipView {
    private static final String TAG = "MapCellView";

    /**
     * Tells the listener which child was hit; getClickedViewType only yields the two image types,
     * while HEADER_INTERACTIVE_VIEW is sent only from the header long-press strip.
     */
    public enum ChildViewType {
        COMPANION_VIEW,            // 点击 companion 图片
        TRANSITION_COMPANION_VIEW,  // 点击 companion 图片
        HEADER_INTERACTIVE_VIEW,   // 点击 顶部区域
    }

    /**
     * The badge is a square of this size; the same value sizes its layout params and centres it
     * vertically against the character tag.
     */
    private static final int MEMBERSHIP_BADGE_SIZE_DP = 12;

    /**
     * The companion bound by setData, or null; almost every layout and visibility decision reads
     * it, so callers must set it before tags or extra info.
     */
    private UserCompanionVO serverData;
    /**
     * Reset to null on every setData, so extra info must be bound again after each data change; it
     * gates the story button and supplies the membership level.
     */
    private CompanionExtraInfoVO companionExtraInfo;
    /**
     * Level last given to setMembershipLevel; it is shown only when
     * shouldShowMembershipBadgeInScene passes, otherwise the binder gets null.
     */
    private MembershipLevelVO membershipLevel;

    private ImageView companionView;            // 当前展示的伙伴图片
    private ImageView transitionCompanionView;  // 切换中的伙伴图片
    private CharacterTagView characterTagView;  // 角色身份标签（CharacterTagView）
    private MembershipBadgeView membershipBadgeView;
    private LottieAnimationView loveLottieAnimationView;
    private TextView storyContinueButton;  // Story 续玩按钮

    private CarryPetOverlayView carryPetOverlayView; // 地图上携带的宠物

    /**
     * Icon shown in the middle of the cell when refreshSocialConnectLimitedView finds a NORMAL
     * companion and a current user without the social flag.
     */
    private ImageView socialConnectLimitedView;
    /**
     * Only stored and returned here; nothing in this view reads it.
     */
    private InviteUserSocialVO socialInviteResult;

    private ChatBubbleView chatBubbleView;

    private int topMargin; // 图片距离顶部的间距

    private NameAgeTagView nameAgeTagView;
    private HoroscopeTagView horoscopeTagView;
    private SubtitleTagView subtitleTagView;
    private MoodTagView moodTagView;
    private TraitTagListView traitTagListView;
    /**
     * Opaque id stored for callers; this view never reads it.
     */
    private int positionId;
    /**
     * True between hideCompanionHeadTagsForChat and showCompanionHeadTagsAfterChat; while set,
     * every visibility pass hides the tag rows, the traits and the badge.
     */
    private boolean suppressHeadTagsForChat;

    /**
     * Resolves the face box and every vertical anchor (character tag, chat bubble, traits, top
     * tags) from serverData and the image height.
     */
    private final CompanionProfileDisplayHelper profileDisplayHelper = new CompanionProfileDisplayHelper();
    /**
     * Reused output rect for the face box in cell coordinates, so each anchor pass fills it in
     * place instead of allocating.
     */
    private final android.graphics.RectF faceBoxInCellRect = new android.graphics.RectF();
    /**
     * Bumped on every team lookup and every cleared configUI; a callback whose captured value no
     * longer matches is dropped, so only the newest lookup can change the tag.
     */
    private long teamTagRequestSeq = 0;


    /**
     * When false, the image touch listener ignores events and the header strip refuses long
     * presses; the story button is not gated by it.
     */
    private boolean enableClickEvent = true;

    /**
     * Image that received the last in-bounds ACTION_DOWN; it is read by the throttled tap and by
     * long press and cleared after each, on cancel, and when clicks are disabled.
     */
    private View currentTouchedView = null;

    /**
     * Set for the whole of a cross-fade, including the final delay; while true, both crossFade
     * methods return at once without calling their callback.
     */
    private boolean isChangingImage = false;

    /**
     * Throttled wrapper built in init around the listener call; handleClick routes every confirmed
     * tap through it, so rapid taps collapse into fewer callbacks.
     */
    private View.OnClickListener throttledTapDispatch;

    /**
     * One-way switch: once set, every configUI call clears the relation tag path and the traits,
     * and nothing here resets it.
     */
    private boolean groupFocusedMode = false;

    /**
     * Whether the companion may show traits at all; configUI sets it to true only for non-NORMAL
     * user types.
     */
    private boolean traitsEligible = false;

    /**
     * Parsed trait names from the last TRAIT tag; empty whenever another tag type is active, so
     * shouldShowTraitTagList fails for those types.
     */
    private List<String> traitNames = Collections.emptyList();
    /**
     * The single tag type currently shown, or null; only TRAIT lets the trait list appear, and a
     * TRAIT tag whose names parse to nothing sets it back to null.
     */
    private CompanionTagTypeEnum activeCompanionListTagType;

    public CompanionProfileDisplayHelper getProfileDisplayHelper() {
        return profileDisplayHelper;
    }

    /**
     * 已有图时延后到图片视图下一帧再计算锚点，否则立即计算。
     */
    public void refreshProfileDependentLayout() {
        // No image view means nothing to wait for, so anchors are computed at once.
        if (companionView == null) {
            applyProfileDependentAnchors();
            return;
        }
        // Without a visible drawable the face box cannot be mapped onto the image, so there is no
        // reason to wait for the image's next layout.
        if (!hasCompanionImageLoaded()) {
            applyProfileDependentAnchors();
            return;
        }
        // Posting to the image view runs after its pending layout, so the FIT_CENTER bounds used
        // by the face-box mapping match the new drawable or size.
        companionView.post(this::applyProfileDependentAnchors);
    }

    /**
     * Runs every position and visibility step in a fixed order; tag visibility must settle before
     * updateTopTagHorizontalOffset, which picks its anchor from whichever top tag row is visible.
     */
    private void applyProfileDependentAnchors() {
        // Moves the character tag and the badge first; the story button step afterwards uses the
        // same resolved top margin.
        updateCharacterTagVerticalPosition();
        updateTraitsAnchorTopMargin();
        updateTopTagAnchorTopMargin();
        updateStoryContinueButtonPosition();
        repositionChatBubbleIfVisible();
        updateCompanionTagVisibilityWithoutRebuild();
        // Runs after visibility has settled, because the badge and relation tag follow the first
        // visible top tag row.
        updateTopTagHorizontalOffset();
        // Last step, so the pet overlay sees the cell's final width.
        updateCarryPetOverlayLayout();
    }

    /**
     * Lighter than updateTraitsVisibility: it re-evaluates visibility on each layout pass but does
     * not re-run the anchor steps, which avoids recursion from applyProfileDependentAnchors.
     */
    private void updateCompanionTagVisibilityWithoutRebuild() {
        final boolean hasCompanionImageLoaded = hasCompanionImageLoaded();
        // Chat mode wins over every tag rule, so nothing is shown until
        // showCompanionHeadTagsAfterChat clears the flag.
        if (suppressHeadTagsForChat) {
            hideTraitsTags();
            updateTopTagsVisibility(false);
            return;
        }
        if (shouldShowTraitTagList(hasCompanionImageLoaded)) {
            // Rebuilds the trait children only when the list is hidden or empty; an already
            // visible list is left as is on each layout pass.
            if (traitTagListView.getVisibility() != View.VISIBLE || traitTagListView.getChildCount() == 0) {
                showTraitsTags(traitNames);
            }
        } else {
            hideTraitsTags();
        }
        updateTopTagsVisibility(hasCompanionImageLoaded);
    }

    /**
     * True only when the transition image has a drawable and is VISIBLE, for example after
     * updateDisplayPriority has given it priority.
     */
    public boolean hasVisibleTransitionImage() {
        return transitionCompanionView != null
                && transitionCompanionView.getDrawable() != null
                && transitionCompanionView.getVisibility() == View.VISIBLE;
    }

    /**
     * Height of the image area below the fixed top margin, clamped at zero; for example a 300px
     * cell with a 40px margin gives 260px, and a cell not yet laid out gives 0.
     */
    private int getCellImageHeightPx() {
        return Math.max(0, getHeight() - topMargin);
    }

    /**
     * Both views must exist because the badge is positioned relative to the tag's top margin.
     */
    private void updateCharacterTagVerticalPosition() {
        if (characterTagView == null || membershipBadgeView == null) {
            return;
        }
        final int cellImageHeight = getCellImageHeightPx();
        // The helper works out where the tag sits from the companion data and the image height;
        // the same value is reused by the story button step.
        final int topMarginPx = profileDisplayHelper.resolveCharacterTagTopMarginPx(serverData, cellImageHeight);
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) characterTagView.getLayoutParams();
        if (lp != null) {
            lp.topMargin = topMarginPx;
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            characterTagView.setLayoutParams(lp);
        }

        final FrameLayout.LayoutParams badgeLp = (FrameLayout.LayoutParams) membershipBadgeView.getLayoutParams();
        if (badgeLp != null) {
            // Heights are converted from dp with the same density, so the centring below stays
            // exact in px.
            final int characterTagHeight = DensityUtil.dpToPx(CharacterTagView.LAYOUT_HEIGHT_DP);
            final int badgeSize = DensityUtil.dpToPx(MEMBERSHIP_BADGE_SIZE_DP);
            // Centres the badge vertically on the tag: with a 40px tag and a 24px badge, the badge
            // top is 8px below the tag top.
            final int badgeTopMarginPx = topMarginPx + (characterTagHeight - badgeSize) / 2;
            badgeLp.topMargin = badgeTopMarginPx;
            badgeLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            membershipBadgeView.setLayoutParams(badgeLp);
        }
    }

    /**
     * Only a visible button is moved; updateStoryContinueButton calls this again each time it
     * shows the button.
     */
    private void updateStoryContinueButtonPosition() {
        if (storyContinueButton == null || characterTagView == null) {
            return;
        }
        // A hidden button keeps its old margin, which is harmless because nothing draws or
        // hit-tests it.
        if (storyContinueButton.getVisibility() != View.VISIBLE) {
            return;
        }
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) storyContinueButton.getLayoutParams();
        if (lp != null) {
            // 在角色标签上方，与角色标签之间有间距
            final int characterTagTopMarginPx = profileDisplayHelper.resolveCharacterTagTopMarginPx(serverData, getCellImageHeightPx());
            final int gapAboveCharacterTagDp = STORY_CONTINUE_GAP_ABOVE_CHARACTER_TAG_DP_IOS_HALF;
            final int gapAboveCharacterTagPx = DensityUtil.dpToPx(gapAboveCharacterTagDp);
            final int buttonHeightPx = DensityUtil.dpToPx(getContext(), STORY_CONTINUE_HEIGHT_DP);
            // Button bottom sits one gap above the tag top. At density 2 with the tag at 100px:
            // 100 − 20 − 44 = 36px. A tag near the top makes this negative, which pushes the
            // button above the cell.
            lp.topMargin = characterTagTopMarginPx - gapAboveCharacterTagPx - buttonHeightPx;
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            storyContinueButton.setLayoutParams(lp);
        }
    }

    /**
     * Keeps a shown bubble in step with size or data changes without replaying its pop-in
     * animation.
     */
    private void repositionChatBubbleIfVisible() {
        if (chatBubbleView != null && chatBubbleView.getVisibility() == View.VISIBLE) {
            applyChatBubbleLayout(false);
        }
    }

    /**
     * The helper returns a top margin for the bubble, and a negative value means the bubble should
     * end above the image instead.
     */
    private void applyChatBubbleLayout(boolean animate) {
        if (chatBubbleView == null || serverData == null) {
            return;
        }
        final int cellImageHeight = getCellImageHeightPx();
        final int chatBubbleTopMarginPx = profileDisplayHelper.resolveChatBubbleTopMarginPx(serverData, cellImageHeight);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) chatBubbleView.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A non-negative margin places the bubble from the top and clears any translation left
        // over from the other branch.
        if (chatBubbleTopMarginPx >= 0) {
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.topMargin = chatBubbleTopMarginPx;
            chatBubbleView.setTranslationY(0);
        } else {
            // Bottom gravity puts the bubble's bottom at the cell bottom; translating up by height
            // − topMargin moves that bottom to the image's top edge. For example, 300px height and
            // 40px margin gives −260px.
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.topMargin = 0;
            chatBubbleView.setTranslationY(-getHeight() + topMargin);
        }
        chatBubbleView.setLayoutParams(lp);

        // Starts from zero scale and zero alpha and springs to full size over 300ms; listeners are
        // cleared so an earlier animation's callbacks do not fire.
        if (animate) {
            chatBubbleView.setScaleX(0f);
            chatBubbleView.setScaleY(0f);
            chatBubbleView.setAlpha(0f);
            chatBubbleView.setVisibility(View.VISIBLE);
            chatBubbleView.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(300)
                    .setInterpolator(new OvershootInterpolator(0.5f))
                    .setListener(null)
                    .start();
        }
    }

    /**
     * Shared by both image views through one touch listener; it turns raw events into confirmed
     * single taps and long presses.
     */
    private GestureDetector gestureDetector;

    /**
     * All three constructors call init, so the children and listeners exist whichever one a layout
     * inflater uses.
     */
    public MapCellView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MapCellView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapCellView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Children are added in drawing order: images first, then pet, tags, icons, animation, button
     * and the header strip on top; later bringToFront calls change that order at runtime.
     */
    private void init(@NonNull Context context) {
        // Turning off clipping lets overlays such as the story button and a lifted chat bubble
        // draw outside the cell's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        // 20dp converted to px once; every anchor, the image area and the header strip are
        // measured from it.
        topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f,
                context.getResources().getDisplayMetrics());

        // 1. 添加伙伴图片（主伙伴）
        companionView = new ImageView(context);
        // FIT_CENTER keeps the whole portrait visible and centred, which is why touch hit-testing
        // uses only the middle half of the width.
        companionView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams companionParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        companionParams.topMargin = topMargin;

        addView(companionView, companionParams);

        // 2. 添加切换中的伙伴图片（过渡伙伴，默认隐藏）
        transitionCompanionView = new ImageView(context);
        transitionCompanionView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Hidden until a transition drawable is set with setGone, a cross-fade starts, or
        // updateDisplayPriority shows it.
        transitionCompanionView.setVisibility(GONE);
        FrameLayout.LayoutParams transitionParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        transitionParams.topMargin = topMargin;
        // Added after the main image, so while both are visible the transition image draws on top
        // and receives touches first.
        addView(transitionCompanionView, transitionParams);

        // 携带宠物（左下角）
        carryPetOverlayView = new CarryPetOverlayView(context);
        // Switches the pet overlay into the layout mode it uses inside a map cell.
        carryPetOverlayView.setMapCellLayoutEnabled(true);
        // Starts with zero size at bottom-left; updateCarryPetOverlayLayout later passes it the
        // cell width and asks it to apply its layout.
        FrameLayout.LayoutParams carryPetParams = new FrameLayout.LayoutParams(0, 0);
        carryPetParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        addView(carryPetOverlayView, carryPetParams);

        // 3. 添加角色标签 (扁平化布局)
        characterTagView = new CharacterTagView(context);
        // Fixed size from CharacterTagView's dp constants; its vertical place is set later by
        // updateCharacterTagVerticalPosition.
        FrameLayout.LayoutParams characterTagParams = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(CharacterTagView.LAYOUT_WIDTH_DP),
                DensityUtil.dpToPx(CharacterTagView.LAYOUT_HEIGHT_DP)
        );
        characterTagParams.topMargin = 0;
        characterTagParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(characterTagView, characterTagParams);

        // Badge sized as a small square and top-centred; its vertical and horizontal place is
        // recomputed on every anchor pass.
        membershipBadgeView = new MembershipBadgeView(context);
        FrameLayout.LayoutParams membershipBadgeParams = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(MEMBERSHIP_BADGE_SIZE_DP),
                DensityUtil.dpToPx(MEMBERSHIP_BADGE_SIZE_DP)
        );
        membershipBadgeParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        membershipBadgeParams.topMargin = 0;
        // Applies the binder's scene style before the view is attached, so the first bind already
        // uses it.
        MembershipBadgeBinder.applySceneStyle(membershipBadgeView);
        addView(membershipBadgeView, membershipBadgeParams);

        // 4. 添加第一行标签 (NameAgeTag)
        nameAgeTagView = new NameAgeTagView(context);
        // Each top tag row is wrap-content wide with its own default height and top-centred;
        // updateTopTagAnchorTopMargin later sets them all to one bottom edge.
        FrameLayout.LayoutParams nameAgeTagParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                NameAgeTagView.defaultHeightPx()
        );
        nameAgeTagParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(nameAgeTagView, nameAgeTagParams);

        // 5. 添加第二行标签 (HoroscopeTag)
        horoscopeTagView = new HoroscopeTagView(context);
        FrameLayout.LayoutParams horoscopeTagParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                HoroscopeTagView.defaultHeightPx()
        );
        horoscopeTagParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(horoscopeTagView, horoscopeTagParams);

        // 6. 添加第三行标签 (Subtitle)
        subtitleTagView = new SubtitleTagView(context);
        FrameLayout.LayoutParams subtitleTagParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                SubtitleTagView.defaultHeightPx()
        );
        subtitleTagParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(subtitleTagView, subtitleTagParams);

        // 7. 添加第四行标签 (MoodTag)
        moodTagView = new MoodTagView(context);
        FrameLayout.LayoutParams moodTagParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                MoodTagView.defaultHeightPx()
        );
        moodTagParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(moodTagView, moodTagParams);

        // Trait list starts at its default anchor margin until updateTraitsAnchorTopMargin has a
        // laid-out image height.
        traitTagListView = new TraitTagListView(context);
        FrameLayout.LayoutParams traitTagsParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        traitTagsParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Default used only until the first anchor pass with a non-zero image height.
        traitTagsParams.topMargin = TraitTagListView.defaultAnchorTopMarginPx();
        addView(traitTagListView, traitTagsParams);

        // 限制聊天显示图片
        socialConnectLimitedView = new ImageView(context);
        // FIT_XY stretches the icon to its fixed 31dp square.
        socialConnectLimitedView.setScaleType(ImageView.ScaleType.FIT_XY);
        socialConnectLimitedView.setImageResource(R.drawable.social_connect_limit);
        FrameLayout.LayoutParams noChatParams = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(31),
                DensityUtil.dpToPx(31)
        );
        noChatParams.gravity = Gravity.CENTER;
        // With centre gravity the negative margin lifts the icon 40dp above the cell's centre.
        noChatParams.topMargin = -DensityUtil.dpToPx(40f);
        socialConnectLimitedView.setVisibility(GONE);
        addView(socialConnectLimitedView, noChatParams);

        // 爱心动画
        loveLottieAnimationView = new LottieAnimationView(context);
        loveLottieAnimationView.setAnimation("animation_companion_love.json");
        // Repeat count 0 means each play runs the animation once.
        loveLottieAnimationView.setRepeatCount(0);
        loveLottieAnimationView.setRepeatMode(LottieDrawable.RESTART);
        FrameLayout.LayoutParams loveParams = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(30f),
                DensityUtil.dpToPx(30f)
        );
        // Only horizontal gravity is set, so the 30dp heart sits at the top of the cell.
        loveParams.gravity = Gravity.CENTER_HORIZONTAL;
        loveLottieAnimationView.setVisibility(GONE);
        addView(loveLottieAnimationView, loveParams);
        // Registered once here; the listener hides the view when playback ends.
        loveLottieAnimationView.addAnimatorListener(lottieAnimatorListener);

        // 8. 添加 Story 续玩按钮
        storyContinueButton = new TextView(context);
        // Hidden until updateStoryContinueButton finds extra info that asks for it.
        storyContinueButton.setVisibility(GONE);
        storyContinueButton.setBackgroundResource(R.drawable.bg_place_story_continue_button);
        storyContinueButton.setText(R.string.continue_btn);
        storyContinueButton.setTextColor(Color.WHITE);
        storyContinueButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        storyContinueButton.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        storyContinueButton.setGravity(Gravity.CENTER);
        storyContinueButton.setPadding(
                DensityUtil.dpToPx(context, 10),
                0,
                DensityUtil.dpToPx(context, 10),
                0
        );
        storyContinueButton.setMinWidth(DensityUtil.dpToPx(context, 60));
        // setCompoundDrawables uses the drawable's own bounds, so the icon is given explicit 10dp
        // bounds first; a null drawable leaves the button text-only.
        Drawable storyPlayIcon = context.getResources().getDrawable(R.drawable.story_play);
        if (storyPlayIcon != null) {
            int iconSize = DensityUtil.dpToPx(context, 10);
            storyPlayIcon.setBounds(0, 0, iconSize, iconSize);
            storyContinueButton.setCompoundDrawables(storyPlayIcon, null, null, null);
            storyContinueButton.setCompoundDrawablePadding(DensityUtil.dpToPx(context, 4));
        }

        // Height comes from the same dp constant that updateStoryContinueButtonPosition subtracts,
        // so both must stay in step.
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                DensityUtil.dpToPx(context, STORY_CONTINUE_HEIGHT_DP)
        );
        btnParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        btnParams.topMargin = 0;
        addView(storyContinueButton, btnParams);

        // 点击事件
        ThrottleUtils.setThrottleClick(storyContinueButton, v -> {
            // Needs the listener, the data and the extra info together, because the callback's
            // parameters are declared non-null; otherwise the click is dropped.
            if (storyContinueClickListener == null || serverData == null || companionExtraInfo == null) {
                return;
            }
            storyContinueClickListener.onStoryContinueClick(v, serverData, companionExtraInfo);
        });


        // 头部区域长按拦截视图
        headerLongPressInterceptView = new View(context);
        // Transparent and empty; it exists only to catch long presses over the head region above
        // the image.
        headerLongPressInterceptView.setBackgroundColor(Color.TRANSPARENT);
        headerLongPressInterceptView.setVisibility(VISIBLE);
        // 设置长按监听器
        headerLongPressInterceptView.setLongClickable(true);
        // Consumes the long press only when clicks are enabled and a listener exists; returning
        // false otherwise lets the press pass on.
        headerLongPressInterceptView.setOnLongClickListener(v -> {
            if (enableClickEvent && clickListener != null) {
                clickListener.onChildViewLongClick(ChildViewType.HEADER_INTERACTIVE_VIEW, v);
                return true;
            }
            return false;
        });
        // Zero-sized until updateHeaderLongPressAreaLayout runs with a laid-out cell.
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(0, 0);
        headerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        headerParams.topMargin = topMargin;  // ← 关键！这里要设置为 topMargin
        addView(headerLongPressInterceptView, headerParams);

        // Raised above the tag rows and the header strip that were added after it.
        membershipBadgeView.bringToFront();

        // 设置手势识别
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true on down keeps the detector receiving the rest of the gesture; without
            // it no tap or long press would be reported.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Fires only after the double-tap timeout, so a double tap does not trigger two
            // clicks.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // 在这里做实际的点击处理
                handleClick(e);
                return true;
            }

            // The long press uses the same currentTouchedView that ACTION_DOWN recorded.
            @Override
            public void onLongPress(MotionEvent e) {
                handleLongPress(e);
            }
        });

        // Resolves the child type from currentTouchedView at dispatch time; if it has been cleared
        // the tap is dropped.
        throttledTapDispatch = ThrottleUtils.throttle(v -> {
            if (clickListener == null || currentTouchedView == null) {
                return;
            }
            ChildViewType clickedType = getClickedViewType(currentTouchedView);
            clickListener.onChildViewClick(clickedType, currentTouchedView);
        });

        // Must run after gestureDetector is assigned, since the touch listener forwards every
        // event to it.
        setupTouchListeners();

    }

    /**
     * Installs a debug overlay that outlines the image view and draws the resolved face box over
     * it; drawing starts off and can be toggled.
     */
    private void initDebugBoundsOverlay(@NonNull Context context) {
        DebugBoundsOverlayHelper.install(
                this,
                new DebugBoundsConfig.Builder()
                        .addViewOutline(companionView, Color.parseColor("#34C759"))
                        .addImageBox(companionView,
                                new BoxDataProvider() {
                                    @Nullable
                                    @Override
                                    public List<Integer> getBox() {
                                        return profileDisplayHelper.resolveFaceBox(serverData);
                                    }
                                },
                                DEBUG_FACE_BOX_COLOR)
                        .initiallyDrawEnabled(false)
                        .dbgToggleEnabled(true)
                        .build());
    }

    /**
     * Maps the face box from image coordinates into this cell's coordinates, so the traits anchor
     * can sit below the face.
     */
    private boolean computeFaceBoxInMapCell(android.graphics.RectF out) {
        if (serverData == null || companionView == null) {
            out.setEmpty();
            return false;
        }
        // No face box or no mapping leaves the result to the mapper, and callers only use the rect
        // when it returns true.
        return ImageBoxMapper.mapBoxToParentRect(
                companionView,
                profileDisplayHelper.resolveFaceBox(serverData),
                out);
    }

    /**
     * 防止Lottie动画完成后没有移除监听器
     */
    private final Animator.AnimatorListener lottieAnimatorListener = new AnimatorListenerAdapter() {
        // On end it unregisters itself and hides the heart, so the finished animation leaves no
        // visible frame.
        @Override
        public void onAnimationEnd(Animator animation) {
            // Removal happens inside the callback, and the listener is not added again elsewhere
            // in this class.
            loveLottieAnimationView.removeAnimatorListener(this);
            // 动画完成后隐藏视图
            loveLottieAnimationView.setVisibility(GONE);
            // 日志
            XLog.tag(TAG).d("Lottie animation completed");
        }
    };

    /**
     * One listener serves both images, so hit-testing and gesture state stay consistent when they
     * are swapped.
     */
    private void setupTouchListeners() {
        // ✅ 统一的 Touch Listener
        View.OnTouchListener unifiedTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 首先检查是否启用了点击事件
                if (!enableClickEvent) {
                    // 如果禁用了点击事件，不处理任何触摸事件
                    currentTouchedView = null;
                    return false; // 让事件继续传递
                }

                // Only ACTION_DOWN decides the target; later events of the same gesture go to the
                // detector without a new bounds check.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 检查触摸点是否在 View 范围内
                    if (!isTouchInsideView(v, event)) {
                        // 不在图片区域内，直接拒绝事件
                        currentTouchedView = null;
                        return false;
                    }
                    // Records which image started the gesture, so taps on the transition image are
                    // reported as TRANSITION_COMPANION_VIEW.
                    currentTouchedView = v;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancelled gesture must not leave a stale target for a later tap or long
                    // press.
                    currentTouchedView = null;
                }
                // The detector's onDown returns true, so an in-bounds down is consumed and the
                // view keeps receiving the gesture.
                return gestureDetector.onTouchEvent(event);
            }
        };

        // 两个 View 都设置这个 Listener
        companionView.setOnTouchListener(unifiedTouchListener);
        // The transition image is on top, so it gets first chance at each touch while visible.
        transitionCompanionView.setOnTouchListener(unifiedTouchListener);
    }

    /**
     * Story 续玩按钮挂在 characterTag 上方，会超出地图卡片高度；父列表与卡片未开启
     * {@code clipChildren=false} 时需在此转发越界区触摸。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masked action so pointer events in a multi-touch gesture are not mistaken for a new
        // down.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts with no overflow target, so the choice never carries over
            // from an earlier touch.
            overflowTouchTarget = null;
            if (storyContinueButton != null
                    && storyContinueButton.getVisibility() == VISIBLE
                    && isPointInsideChild(ev.getX(), ev.getY(), storyContinueButton)) {
                // The button may sit above the cell, where normal dispatch would not reach it, so
                // the whole gesture is captured for the button.
                overflowTouchTarget = storyContinueButton;
            }
        }
        // Once captured, every event of the gesture goes only to the button and never to super, so
        // images below do not react.
        if (overflowTouchTarget != null) {
            // A copy is moved into the button's own coordinates; for a button at left 40, top −30,
            // a touch at (50, −20) becomes (10, 10).
            MotionEvent transformed = MotionEvent.obtain(ev);
            transformed.setLocation(
                    ev.getX() - overflowTouchTarget.getLeft(),
                    ev.getY() - overflowTouchTarget.getTop());
            // The copy is recycled right after dispatch, because obtain gives a pooled event that
            // this method owns.
            boolean handled = overflowTouchTarget.dispatchTouchEvent(transformed);
            transformed.recycle();
            // The target is cleared at gesture end, so the next down is tested afresh.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                overflowTouchTarget = null;
            }
            return handled;
        }
        // Touches that miss the button follow normal child dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only for a point outside this cell's bounds that falls on the visible story
     * button.
     */
    @Override
    public boolean isPointInOverflowArea(float xInParent, float yInParent) {
        float localX = xInParent - getLeft();
        float localY = yInParent - getTop();
        // Points inside the cell are handled by normal dispatch, so they are not reported as
        // overflow.
        if (localX >= 0 && localX < getWidth() && localY >= 0 && localY < getHeight()) {
            return false;
        }
        // A hidden button never claims overflow touches.
        return storyContinueButton != null
                && storyContinueButton.getVisibility() == VISIBLE
                && isPointInsideChild(localX, localY, storyContinueButton);
    }

    /**
     * Half-open bounds: left and top are inside, right and bottom are not.
     */
    private boolean isPointInsideChild(float localX, float localY, View child) {
        return localX >= child.getLeft()
                && localX < child.getRight()
                && localY >= child.getTop()
                && localY < child.getBottom();
    }

    /**
     * Nothing here turns this back off; it takes effect on the next configUI.
     */
    public void setGroupFocusedMode() {
        groupFocusedMode = true;
    }

    /**
     * Rebuilds the relation tag, team flag, limited icon, badge and trait eligibility from the
     * companion data.
     */
    private void configUI(UserCompanionVO data) {
        // Bumping the sequence cancels any pending team lookup, so a late callback cannot repaint
        // a cleared or group-focused cell.
        if (data == null || groupFocusedMode) {
            teamTagRequestSeq++;
            traitsEligible = false;
            hideTraitsTags();
            return;
        }

        // 转换换数据
        CharacterTagData tagData = new CharacterTagData();
        RelationTagData relationTagData = new RelationTagData();
        // The server step is mapped by its enum name; a null step leaves the relation step unset.
        if (data.getStep() != null) {
            relationTagData.setStep(IntimacyEnum.fromServerKey(data.getStep().name()));
        }
        relationTagData.setRelationLine(data.getRelationLine());
        tagData.setRelationTagData(relationTagData);
        // 设置 Family
        tagData.setFamily(Boolean.TRUE.equals(data.isFamily()));
        // 设置 User Type
        tagData.setUserType(data.getUserType());
        // 设置 Connection Status
        if (data.getConnectionStatus() != null) {
            // valueOf throws for an unknown name; the error is logged and the tag is bound without
            // a connection status.
            try {
                tagData.setConnectionStatus(UserSocialConnectionClientStatusEnum.valueOf(data.getConnectionStatus()));
            } catch (Exception e) {
                XLog.tag(TAG).e("configUI: ", e);
            }
        }
        // Bound first without the team flag, which the async lookup below adds when it answers.
        characterTagView.bindData(tagData);
        // Shares tagData with the callback, which sets the team flag on the same object and binds
        // it again.
        updateTeamMemberTag(data, tagData);

        refreshSocialConnectLimitedView(data);

        updateMembershipBadge();

        // Eligibility alone is not enough: the trait list also needs an active TRAIT tag, a loaded
        // image and non-empty names.
        traitsEligible = shouldShowTraits(data);
        updateTraitsVisibility();
    }

    /**
     * Asks the team coordinator whether this companion is in the current team and marks the
     * relation tag when the answer arrives.
     */
    private void updateTeamMemberTag(UserCompanionVO data, CharacterTagData baseTagData) {
        Long userId = data.getUserId();
        teamTagRequestSeq++;
        long requestSeq = teamTagRequestSeq;
        // The callback may arrive after the cell has been rebound, so both the sequence and the
        // user id are checked before touching views.
        TeamNativeCoordinator.isCompanionInCurrentTeam(userId, isTeamMember -> {
            // A newer lookup or a cleared configUI has bumped the counter since this one started.
            if (requestSeq != teamTagRequestSeq) {
                return;
            }
            // Also guards against a cell now showing another companion with the same sequence
            // value.
            if (userId == null || serverData == null || !userId.equals(serverData.getUserId())) {
                return;
            }
            // The badge and top-tag offsets are refreshed because the relation tag may now look
            // different.
            baseTagData.setTeamMember(isTeamMember);
            characterTagView.bindData(baseTagData);
            updateMembershipBadge();
            updateTopTagHorizontalOffset();
        });
    }

    /**
     * Re-runs the whole configUI with the current data, which also starts a fresh team lookup.
     */
    public void refreshTeamMemberTag() {
        configUI(serverData);
    }

    /**
     * A null argument falls back to the bound companion.
     */
    public void refreshSocialConnectLimitedView(UserCompanionVO data) {
        if (data == null) {
            data = getData();
        }
        UserInfoVO userInfo = LoginManager.getInstance().getUserInfo();
        // Shows the limited icon when the companion is a NORMAL user and the logged-in user is
        // unknown or their social flag is not TRUE.
        if (UserTypeEnum.NORMAL.equals(data.getUserType()) && (userInfo == null || !Boolean.TRUE.equals(userInfo.getUserSocial()))) {
            socialConnectLimitedView.setVisibility(VISIBLE);
        } else {
            socialConnectLimitedView.setVisibility(GONE);
        }
    }

    /**
     * Full visibility pass used after data or tag changes; unlike the layout-time variant it
     * always rebuilds traits when shown and then recomputes every anchor.
     */
    private void updateTraitsVisibility() {
        final boolean hasCompanionImageLoaded = hasCompanionImageLoaded();
        // Chat mode hides everything, yet still re-anchors, so the remaining overlays follow the
        // current size.
        if (suppressHeadTagsForChat) {
            hideTraitsTags();
            updateTopTagsVisibility(false);
            applyProfileDependentAnchors();
            return;
        }
        // showTraitsTags is always called here, so a new name list replaces what was shown.
        if (shouldShowTraitTagList(hasCompanionImageLoaded)) {
            showTraitsTags(traitNames);
        } else {
            hideTraitsTags();
        }

        updateTopTagsVisibility(hasCompanionImageLoaded);
        applyProfileDependentAnchors();
    }

    /**
     * True when the helper returns a face box it considers valid for the bound companion.
     */
    private boolean hasFaceBoxFromServer() {
        return CompanionProfileDisplayHelper.isValidBox(profileDisplayHelper.resolveFaceBox(serverData));
    }

    /**
     * Requires VISIBLE, so an INVISIBLE image after crossFadeToTransition counts as not loaded and
     * tags tied to it stay hidden.
     */
    private boolean hasCompanionImageLoaded() {
        return companionView != null
                && companionView.getDrawable() != null
                && companionView.getVisibility() == VISIBLE;
    }

    /**
     * Each row decides its own visibility from its text and whether an image is loaded.
     */
    private void updateTopTagsVisibility(boolean hasCompanionImageLoaded) {
        nameAgeTagView.updateRowVisibility(hasCompanionImageLoaded);
        horoscopeTagView.updateRowVisibility(hasCompanionImageLoaded);
        subtitleTagView.updateRowVisibility(hasCompanionImageLoaded);
        moodTagView.updateRowVisibility(hasCompanionImageLoaded);
    }

    /**
     * Only non-NORMAL companions may show traits; null data never does.
     */
    private boolean shouldShowTraits(@Nullable UserCompanionVO data) {
        if (data == null) {
            return false;
        }
        return !UserTypeEnum.NORMAL.equals(data.getUserType());
    }

    /**
     * All six conditions must hold; for example a TRAIT tag whose names parsed to nothing has
     * already set the type to null and fails the first check.
     */
    private boolean shouldShowTraitTagList(boolean hasCompanionImageLoaded) {
        return CompanionTagTypeEnum.TRAIT.equals(activeCompanionListTagType)
                && traitsEligible
                && hasCompanionImageLoaded
                && serverData != null
                && traitNames != null
                && !traitNames.isEmpty();
    }

    @NonNull
    private List<String> splitTraitNames(@Nullable String names) {
        if (TextUtils.isEmpty(names)) {
            return Collections.emptyList();
        }
        // Splits on both the ASCII comma and the full-width comma; "a,，b" yields "a", "" and "b",
        // and the empty part is then sanitised and kept only if the list view finds displayable
        // text.
        String[] parts = names.split("[,，]");
        List<String> list = new ArrayList<>();
        for (String p : parts) {
            // Each part is sanitised by the trait list view, so the same rule decides what is kept
            // and what is shown.
            String t = TraitTagListView.sanitizeTraitSource(p);
            if (TraitTagListView.hasDisplayableText(t)) {
                list.add(t);
            }
        }
        return list;
    }

    /**
     * 设置昵称/姓名标签文本
     * @param nickName 昵称
     */
    private void setNameAgeTagText(String nickName) {
        // Passes the image state, so the row stays hidden while no portrait is visible.
        nameAgeTagView.setNameAgeText(nickName, hasCompanionImageLoaded());
    }

    /**
     * 设置星座标签文本
     * @param starSign 星座
     * @param starSignIcon 星座标签图片
     */
    private void setHoroscopeTag(String starSign, String starSignIcon) {
        horoscopeTagView.setHoroscope(starSign, starSignIcon, hasCompanionImageLoaded());
    }

    /**
     * 设置背景/经历标签文本
     * @param background 背景
     */
    private void setBackgroundTagText(String background) {
        subtitleTagView.setSubtitle(background, hasCompanionImageLoaded());
    }

    /**
     * 设置情绪标签文本
     * @param mood 情绪
     */
    private void setMoodTagText(String mood) {
        moodTagView.setMood(mood, hasCompanionImageLoaded());
    }

    /**
     * 显示多个特征标签
     * @param traitSources 特征文本列表
     */
    private void showTraitsTags(@NonNull List<String> traitSources) {
        // Passes an empty list rather than null.
        traitTagListView.showTraitsTags(traitSources == null ? Collections.emptyList() : traitSources);
    }

    /**
     * 隐藏特征标签
     */
    private void hideTraitsTags() {
        traitTagListView.hideTraitsTags();
    }

    /**
     * Hides every tag view but keeps traitNames and activeCompanionListTagType, so a later
     * visibility pass can show them again.
     */
    private void hideAllCompanionTags() {
        traitTagListView.hideTraitsTags();

        // Null texts with no loaded image make each row hide itself.
        nameAgeTagView.setNameAgeText(null, false);

        horoscopeTagView.setHoroscope(null, null, false);

        subtitleTagView.setSubtitle(null, false);

        moodTagView.setMood(null, false);
    }

    /**
     * Forgets the tag choice and empties every row; the trait list itself is hidden by the next
     * visibility pass.
     */
    private void clearCompanionTagState() {
        traitNames = Collections.emptyList();
        activeCompanionListTagType = null;
        // These setters read the current image state, so on an empty text they still let the row
        // update its own visibility.
        setNameAgeTagText(null);
        setHoroscopeTag(null, null);
        setBackgroundTagText(null);
        setMoodTagText(null);
    }

    /**
     * Companion list tags apply only while the relation step is unknown.
     */
    private boolean shouldShowCompanionListTag(@Nullable UserCompanionVO data) {
        return data != null && IntimacyStepEnum.unknown.equals(data.getStep());
    }

    // 处理点击事件
    private void handleClick(MotionEvent e) {
        // Hides tags and dispatches the tap; currentTouchedView is cleared in finally so even an
        // exception leaves no stale target.
        try {
            // For non-NORMAL companions a tap clears the visible tags before the listener runs.
            if (serverData != null && !UserTypeEnum.NORMAL.equals(serverData.getUserType())) {
                hideAllCompanionTags();
            }
            // 防抖机制
            if (throttledTapDispatch != null) {
                // The throttled listener reads currentTouchedView, which is cleared only after
                // this call returns.
                throttledTapDispatch.onClick(MapCellView.this);
            }
        } finally {
            currentTouchedView = null;
        }
    }

    /**
     * Without a recorded target, for example after an out-of-bounds down, the long press is
     * ignored.
     */
    private void handleLongPress(MotionEvent e) {
        if (clickListener != null && currentTouchedView != null) {
            // 判断是哪个 View 被长按
            ChildViewType clickedType = getClickedViewType(currentTouchedView);
            clickListener.onChildViewLongClick(clickedType, currentTouchedView);
            // Clears the target so the same gesture cannot also report a tap.
            currentTouchedView = null;
        }
    }

    /**
     * Anything other than the transition image counts as the main companion.
     */
    private ChildViewType getClickedViewType(View view) {
        if (view == transitionCompanionView) {
            return ChildViewType.TRANSITION_COMPANION_VIEW;
        }
        return ChildViewType.COMPANION_VIEW;
    }

    /**
     * 判断触摸点是否在 View 的有效范围内
     */
    private boolean isTouchInsideView(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // 计算图片居中后的有效区域（水平方向缩小一半）
        int effectiveWidth = viewWidth / 2;
        // Middle half of the width, full height: a 400px image accepts x from 100 to 300
        // inclusive.
        int effectiveLeft = (viewWidth - effectiveWidth) / 2;
        int effectiveRight = effectiveLeft + effectiveWidth;

        // Inclusive edges, so a touch exactly on a boundary counts as inside.
        return x >= effectiveLeft && x <= effectiveRight && y >= 0 && y <= viewHeight;
    }

    // 点击事件监听器
    private OnChildViewClickListener clickListener;

    // Story 续玩按钮点击监听器
    private OnStoryContinueClickListener storyContinueClickListener;

    /**
     * Replaces the layout params with new FrameLayout params, dropping any margins or gravity set
     * earlier.
     */
    public void setSize(int width, int height) {
        setLayoutParams(new FrameLayout.LayoutParams(width, height));

        // Posted so the header strip and anchors are recomputed after the new size has been laid
        // out.
        post(() -> {
            updateHeaderLongPressAreaLayout();
            refreshProfileDependentLayout();
        });
    }

    /**
     * Only forwarded to the pet overlay; this view keeps no copy.
     */
    public void setOriginalFrame(int width, int height) {
        if (carryPetOverlayView != null) {
            carryPetOverlayView.setOriginalFrame(width, height);
        }
    }

    /**
     * Hiding the strip lets long presses on the head reach the image instead.
     */
    public void setHeaderLongPressAreaVisible(boolean visible) {
        if (headerLongPressInterceptView != null) {
            headerLongPressInterceptView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                updateHeaderLongPressAreaLayout();
                // Raised to the top so it receives touches before any overlapping child.
                headerLongPressInterceptView.bringToFront();
            }
        }
    }

    /**
     * 设置图片
     */
    public void setCompanionImage(Drawable drawable) {
        // A null drawable hides the image, which also makes hasCompanionImageLoaded false and
        // hides the tags.
        companionView.setImageDrawable(drawable);
        // Visibility follows the drawable, so tags and the chat bubble are not anchored to an
        // empty image.
        companionView.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
        refreshProfileDependentLayout();
    }

    /**
     * 设置图片资源
     */
    public void setCompanionImageResource(int resId) {
        // A resource id is assumed to give an image, so the view is shown without checking it.
        companionView.setImageResource(resId);
        companionView.setVisibility(View.VISIBLE);
        refreshProfileDependentLayout();
    }

    /**
     * 设置切换中的图片
     */
    public void setTransitionCompanionImage(Drawable drawable, boolean setGone) {
        // Visibility is changed only when setGone is true; otherwise the image is staged for a
        // later cross-fade or priority update.
        transitionCompanionView.setImageDrawable(drawable);
        if (setGone) {
            transitionCompanionView.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置切换中的图片资源
     */
    public void setTransitionCompanionImageResource(int resId, boolean setGone) {
        // With setGone the view is shown at once; otherwise it keeps its current visibility.
        transitionCompanionView.setImageResource(resId);
        if (setGone) {
            transitionCompanionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取当前展示的 View
     */
    public ImageView getCompanionView() {
        return companionView;
    }

    /**
     * 获取切换中的 View
     */
    public ImageView getTransitionCompanionView() {
        return transitionCompanionView;
    }

    /**
     * 设置点击事件监听器
     */
    public void setOnChildViewClickListener(OnChildViewClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 设置 Story 续玩按钮点击监听器
     */
    public void setOnStoryContinueClickListener(@Nullable OnStoryContinueClickListener listener) {
        this.storyContinueClickListener = listener;
    }

    /**
     * 设置是否启用点击事件
     *
     * @param enabled true 表示启用点击事件，false 表示禁用
     */
    public void setClickEventEnabled(boolean enabled) {
        // Does not affect the story button, whose click is wired separately.
        this.enableClickEvent = enabled;
    }

    /**
     * 获取当前是否启用了点击事件
     *
     * @return true 表示启用，false 表示禁用
     */
    public boolean isClickEventEnabled() {
        return enableClickEvent;
    }

    public UserCompanionVO getData() {
        return serverData;
    }

    /**
     * Clears tag state unless the new companion has the same non-null user id and still has an
     * unknown step; only then does a shown list tag survive a rebind.
     */
    public void setData(UserCompanionVO data) {
        // Compared by user id, so rebinding a fresh object for the same companion counts as the
        // same.
        Long oldUserId = serverData == null ? null : serverData.getUserId();
        Long newUserId = data == null ? null : data.getUserId();
        if (oldUserId == null || !oldUserId.equals(newUserId) || !shouldShowCompanionListTag(data)) {
            clearCompanionTagState();
        }
        // Assigned before configUI and the layout post, which both read serverData.
        serverData = data;
        // Extra info belongs to one companion, so it is cleared until bindCompanionExtraInfo is
        // called again.
        companionExtraInfo = null;
        // Clears the badge level right away, so an earlier companion's badge is never shown.
        setMembershipLevel(null);
        // Hides the story button, since extra info is now null.
        updateStoryContinueButton();
        configUI(data);
        syncCarryPetOverlayIfNeeded();
        // Posted so anchors are computed after any pending layout from the calls above.
        post(this::refreshProfileDependentLayout);
    }

    /**
     * Binds the carried pet when the data has one with a non-empty body, otherwise clears the
     * overlay.
     */
    private void syncCarryPetOverlayIfNeeded() {
        if (carryPetOverlayView == null) {
            return;
        }
        // A pet without a body counts as no pet.
        if (serverData == null
                || serverData.getCarryPetVO() == null
                || TextUtils.isEmpty(serverData.getCarryPetVO().getBody())) {
            carryPetOverlayView.clear();
            return;
        }
        carryPetOverlayView.bind(serverData.getCarryPetVO());
    }

    private void updateCarryPetOverlayLayout() {
        if (carryPetOverlayView == null) {
            return;
        }
        // The cell width is passed as a fallback for the overlay's own sizing.
        carryPetOverlayView.setFallbackCellWidthPx(getWidth());
        carryPetOverlayView.applyMapCellLayoutIfNeeded();
    }

    public InviteUserSocialVO getSocialInviteResult() {
        return socialInviteResult;
    }

    public void setSocialInviteResult(InviteUserSocialVO socialInviteResult) {
        this.socialInviteResult = socialInviteResult;
    }

    /**
     * Shows exactly one kind of companion list tag and empties the others; the tag is ignored
     * unless the bound companion's step is unknown.
     */
    public void setCompanionTags(CompanionTagVO companionTag) {
        // Any failed precondition clears all tag state, so a tag meant for one state never lingers
        // into another.
        if (!shouldShowCompanionListTag(serverData) || companionTag == null || companionTag.getType() == null) {
            clearCompanionTagState();
            updateTraitsVisibility();
            return;
        }

        switch (companionTag.getType()) {
            // TRAIT fills the trait list instead of a text row; eligibility and image checks are
            // left to updateTraitsVisibility.
            case TRAIT:
                activeCompanionListTagType = CompanionTagTypeEnum.TRAIT;
                traitNames = splitTraitNames(companionTag.getName());
                // Nothing displayable after splitting, so no tag type is treated as active.
                if (traitNames.isEmpty()) {
                    activeCompanionListTagType = null;
                }
                setNameAgeTagText(null);
                setHoroscopeTag(null, null);
                setBackgroundTagText(null);
                setMoodTagText(null);
                break;
            // Each remaining case sets one row's text and clears traitNames, so at most one row
            // has content.
            case NAME_AND_AGE:
                activeCompanionListTagType = CompanionTagTypeEnum.NAME_AND_AGE;
                traitNames = Collections.emptyList();
                setNameAgeTagText(companionTag.getName());
                setHoroscopeTag(null, null);
                setBackgroundTagText(null);
                setMoodTagText(null);
                break;
            case HOROSCOPE:
                activeCompanionListTagType = CompanionTagTypeEnum.HOROSCOPE;
                traitNames = Collections.emptyList();
                setNameAgeTagText(null);
                setHoroscopeTag(companionTag.getName(), companionTag.getIcon());
                setBackgroundTagText(null);
                setMoodTagText(null);
                break;
            case BACKGROUND:
                activeCompanionListTagType = CompanionTagTypeEnum.BACKGROUND;
                traitNames = Collections.emptyList();
                setNameAgeTagText(null);
                setHoroscopeTag(null, null);
                setBackgroundTagText(companionTag.getName());
                setMoodTagText(null);
                break;
            case MOOD:
                activeCompanionListTagType = CompanionTagTypeEnum.MOOD;
                traitNames = Collections.emptyList();
                setNameAgeTagText(null);
                setHoroscopeTag(null, null);
                setBackgroundTagText(null);
                setMoodTagText(companionTag.getName());
                break;
            // Unknown types show nothing.
            default:
                activeCompanionListTagType = null;
                traitNames = Collections.emptyList();
                setNameAgeTagText(null);
                setHoroscopeTag(null, null);
                setBackgroundTagText(null);
                setMoodTagText(null);
                break;
        }
        // Applies the new state and re-anchors all overlays.
        updateTraitsVisibility();
    }

    public CompanionExtraInfoVO getCompanionExtraInfo() {
        return companionExtraInfo;
    }

    /**
     * Binds extra info, then derives the badge level and the story button from it.
     */
    public void bindCompanionExtraInfo(@Nullable CompanionExtraInfoVO companionExtraInfo) {
        this.companionExtraInfo = companionExtraInfo;
        // Null extra info also clears the badge level.
        setMembershipLevel(companionExtraInfo == null ? null : companionExtraInfo.getMembershipLevel());
        updateStoryContinueButton();
    }

    /**
     * Public so callers can set a level directly; setData and bindCompanionExtraInfo both go
     * through it.
     */
    public void setMembershipLevel(@Nullable MembershipLevelVO membershipLevel) {
        this.membershipLevel = membershipLevel;
        updateMembershipBadge();
    }

    /**
     * Binding null makes the binder hide the badge, so one call covers both showing and hiding.
     */
    private void updateMembershipBadge() {
        if (membershipBadgeView == null) {
            return;
        }
        final boolean shouldShowMembershipBadgeInScene = shouldShowMembershipBadgeInScene();
        // The level is passed only when every scene condition holds.
        MembershipBadgeBinder.bind(membershipBadgeView, shouldShowMembershipBadgeInScene ? membershipLevel : null);
        if (shouldShowMembershipBadgeInScene) {
            updateTopTagHorizontalOffset();
            // Re-anchors and raises the badge so it sits over the relation tag or the active top
            // tag row.
            membershipBadgeView.bringToFront();
        }
    }

    /**
     * The badge needs all of: no chat mode, a level the binder would show, a NORMAL companion with
     * a recognised connection status, and no relation top view.
     */
    private boolean shouldShowMembershipBadgeInScene() {
        return !suppressHeadTagsForChat
                && MembershipBadgeBinder.shouldShow(membershipLevel)
                && serverData != null
                && UserTypeEnum.NORMAL.equals(serverData.getUserType())
                && hasVisibleSocialStatus(serverData.getConnectionStatus())
                && !isRelationTopViewVisible(serverData);
    }

    /**
     * A null level or any non-zero level counts as visible, so the badge only appears when the
     * level is exactly 0.
     */
    private boolean isRelationTopViewVisible(@NonNull UserCompanionVO data) {
        Integer level = data.getLevel();
        return level == null || level != 0;
    }

    /**
     * Only four named statuses count; an empty string or any other name returns false.
     */
    private boolean hasVisibleSocialStatus(@Nullable String connectionStatus) {
        if (TextUtils.isEmpty(connectionStatus)) {
            return false;
        }
        // valueOf throws on unknown names, which is caught below.
        try {
            UserSocialConnectionClientStatusEnum status =
                    UserSocialConnectionClientStatusEnum.valueOf(connectionStatus);
            return status == UserSocialConnectionClientStatusEnum.ONLINE
                    || status == UserSocialConnectionClientStatusEnum.CHATTING_WITH_AUTOPILOT
                    || status == UserSocialConnectionClientStatusEnum.BUSY
                    || status == UserSocialConnectionClientStatusEnum.OFFLINE;
        } catch (Exception e) {
            // An unknown status name hides the badge instead of failing.
            return false;
        }
    }

    public int getPositionId() {
        return positionId;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    /**
     * Shows the heart and plays it once; the listener hides it at the end.
     */
    public void playLoveLottieAnim() {
        if (loveLottieAnimationView != null) {
            loveLottieAnimationView.setVisibility(VISIBLE);
            loveLottieAnimationView.playAnimation();
        }
    }

    /**
     * Takes a View visibility constant and applies it to the relation tag only.
     */
    public void characterTagViewVisibility(int visibility) {
        if (characterTagView != null) {
            characterTagView.setVisibility(visibility);
        }
    }

    /**
     * Enters chat mode: hides the relation tag, trait list, top tag rows, badge and limited icon
     * until showCompanionHeadTagsAfterChat.
     */
    public void hideCompanionHeadTagsForChat() {
        suppressHeadTagsForChat = true;
        characterTagViewVisibility(GONE);
        hideTraitsTags();
        // Rows are told no image is loaded, so each one hides.
        updateTopTagsVisibility(false);
        updateMembershipBadge();
        if (socialConnectLimitedView != null) {
            socialConnectLimitedView.setVisibility(GONE);
        }
    }

    /**
     * Leaves chat mode and re-runs the badge and full tag visibility, which also recomputes every
     * anchor.
     */
    public void showCompanionHeadTagsAfterChat() {
        suppressHeadTagsForChat = false;
        characterTagViewVisibility(VISIBLE);
        updateMembershipBadge();
        // The limited icon is not restored here; it returns on the next configUI.
        updateTraitsVisibility();
    }

    /**
     * Shows the companion's opening line above the portrait; returns false and does nothing if
     * there is no line or no visible image.
     */
    public boolean showChatBubble(boolean animated) {
        if (serverData == null || TextUtils.isEmpty(serverData.getOpenLine()) || !hasCompanionImageLoaded()) {
            return false;
        }
        // Created lazily on first use and added INVISIBLE, so it takes no visible space before the
        // first show.
        if (chatBubbleView == null) {
            chatBubbleView = new ChatBubbleView(getContext());
            chatBubbleView.setVisibility(INVISIBLE);
            addView(chatBubbleView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }
        chatBubbleView.setMessage(serverData.getOpenLine());
        // With animation the layout step also runs the pop-in; without it the bubble is set to
        // full size right below.
        applyChatBubbleLayout(animated);
        // Resets scale and alpha, because an earlier animated show may have left them
        // mid-animation or at zero.
        if (!animated) {
            chatBubbleView.setScaleX(1f);
            chatBubbleView.setScaleY(1f);
            chatBubbleView.setAlpha(1f);
            chatBubbleView.setVisibility(VISIBLE);
        }
        return true;
    }

    /**
     * GONE rather than INVISIBLE, so repositionChatBubbleIfVisible stops moving the hidden bubble.
     */
    public void hideChatBubble() {
        if (chatBubbleView != null) {
            chatBubbleView.setVisibility(GONE);
        }
    }

    /**
     * 根据 companionExtraInfo 决定是否显示续玩按钮。
     */
    private void updateStoryContinueButton() {
        // Visibility depends only on the extra info's own decision; no extra info hides the
        // button.
        if (storyContinueButton == null) {
            return;
        }
        final boolean showButton = companionExtraInfo != null
                && companionExtraInfo.shouldShowSceneContinueButton();
        storyContinueButton.setVisibility(showButton ? VISIBLE : GONE);
        if (showButton) {
            // Positioned each time it is shown, since the tag anchor may have moved while it was
            // hidden.
            updateStoryContinueButtonPosition();
            // Raised so it draws and hit-tests above the tags and the header strip.
            storyContinueButton.bringToFront();
        }
    }

    /**
     * Fades the transition image in over 1000ms, then the main image out over 300ms, and after
     * another 200ms hides the main image; about 1.5s in total before onComplete.
     */
    public void crossFadeToTransition(Runnable onComplete) {
        // A request made during a switch is dropped and its callback is never run.
        if (isChangingImage) {
            android.util.Log.d(TAG, "图片切换中，忽略新请求");
            return;
        }

        // Nothing to fade to, so the caller is released at once.
        if (transitionCompanionView.getDrawable() == null) {
            android.util.Log.w(TAG, "transitionCompanionView 没有图片，无法切换");
            if (onComplete != null) onComplete.run();
            return;
        }

        // Held until the final delayed step, so overlapping requests are rejected for the whole
        // sequence.
        isChangingImage = true;

        companionView.setVisibility(VISIBLE);
        transitionCompanionView.setVisibility(VISIBLE);
        companionView.setAlpha(1f);
        transitionCompanionView.setAlpha(0f);

        // Nested listeners enforce the order: the new image is fully opaque before the old one
        // fades.
        transitionCompanionView.animate()
                .alpha(1f)
                .setDuration(FADE_IN_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        companionView.animate()
                                .alpha(0f)
                                .setDuration(FADE_OUT_DURATION)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        postDelayed(() -> {
                                            // INVISIBLE keeps the main image laid out, and alpha
                                            // is reset so a later show is opaque.
                                            companionView.setVisibility(INVISIBLE);
                                            companionView.setAlpha(1f);
                                            isChangingImage = false;
                                            if (onComplete != null) {
                                                onComplete.run();
                                            }
                                        }, COMPLETE_DELAY);
                                    }
                                })
                                .start();
                    }
                }).start();
    }

    /**
     * Reverse of crossFadeToTransition; shouldRelease drops the transition drawable at the end so
     * it can be freed.
     */
    public void crossFadeToCompanion(Runnable onComplete, boolean shouldRelease) {
        if (isChangingImage) {
            android.util.Log.d(TAG, "图片切换中，忽略新请求");
            return;
        }

        // Also requires the transition image to be visible, since otherwise the main image is
        // already the one shown.
        if (transitionCompanionView.getDrawable() == null || transitionCompanionView.getVisibility() != VISIBLE) {
            if (onComplete != null) onComplete.run();
            return;
        }

        isChangingImage = true;

        companionView.setVisibility(VISIBLE);
        transitionCompanionView.setVisibility(VISIBLE);
        // The main image starts transparent under the opaque transition image, so the swap has no
        // blank frame.
        companionView.setAlpha(0f);
        transitionCompanionView.setAlpha(1f);

        companionView.animate()
                .alpha(1f)
                .setDuration(FADE_IN_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        transitionCompanionView.animate()
                                .alpha(0f)
                                .setDuration(FADE_OUT_DURATION)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        postDelayed(() -> {
                                            // Without release the drawable stays, so
                                            // updateDisplayPriority would still give the
                                            // transition image priority.
                                            if (shouldRelease) {
                                                transitionCompanionView.setImageDrawable(null);
                                            }
                                            // GONE and alpha reset leave the transition image
                                            // ready for the next crossFadeToTransition.
                                            transitionCompanionView.setVisibility(GONE);
                                            transitionCompanionView.setAlpha(1f);
                                            isChangingImage = false;
                                            if (onComplete != null) {
                                                onComplete.run();
                                            }
                                        }, COMPLETE_DELAY);
                                    }
                                })
                                .start();
                    }
                }).start();
    }

    /**
     * Picks which image to show without animation: a transition drawable wins over the main one.
     */
    public void updateDisplayPriority() {
        boolean hasTransition = transitionCompanionView.getDrawable() != null;
        boolean hasMain = companionView.getDrawable() != null;

        if (hasTransition) {
            transitionCompanionView.setVisibility(VISIBLE);
            transitionCompanionView.setAlpha(1f);
            // The main image is made INVISIBLE at full alpha, so a later cross-fade back starts
            // from a clean state.
            companionView.setVisibility(INVISIBLE);
            companionView.setAlpha(1f);
        } else if (hasMain) {
            companionView.setVisibility(VISIBLE);
            companionView.setAlpha(1f);
            transitionCompanionView.setVisibility(GONE);
        } else {
            // No drawable on either image hides both, which also hides the image-dependent tags.
            companionView.setVisibility(GONE);
            transitionCompanionView.setVisibility(GONE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The header strip and all anchors depend on the new width and height.
        updateHeaderLongPressAreaLayout();
        refreshProfileDependentLayout();
    }

    public boolean isChangingImage() {
        return isChangingImage;
    }

    /**
     * Milliseconds for the fade-in half of each cross-fade.
     */
    private static final int FADE_IN_DURATION = 1000;
    private static final int FADE_OUT_DURATION = 300;
    /**
     * Milliseconds between the end of the fade-out and the final state change and callback.
     */
    private static final int COMPLETE_DELAY = 200;
    /**
     * Button height in dp; used both for its layout params and for placing it above the character
     * tag.
     */
    private static final int STORY_CONTINUE_HEIGHT_DP = 22;
    /**
     * Vertical gap in dp between the story button's bottom and the character tag's top.
     */
    private static final int STORY_CONTINUE_GAP_ABOVE_CHARACTER_TAG_DP_IOS_HALF = 10;
    private static final int CHARACTER_TAG_HEIGHT_DP = CharacterTagView.LAYOUT_HEIGHT_DP;
    /**
     * Outline color of the face box in the debug overlay.
     */
    private static final int DEBUG_FACE_BOX_COLOR = Color.parseColor("#0A84FF");

    /**
     * Transparent strip over the head area that turns long presses into HEADER_INTERACTIVE_VIEW
     * callbacks.
     */
    private View headerLongPressInterceptView;
    /**
     * Child capturing the current gesture in dispatchTouchEvent; non-null only between a down on
     * the story button and its up or cancel.
     */
    private View overflowTouchTarget;



    /**
     * 更新头部区域长按拦截视图的布局
     */
    private void updateHeaderLongPressAreaLayout() {
        // Sized from the cell, so it does nothing until the cell has a positive width and height.
        if (headerLongPressInterceptView == null) {
            return;
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Before layout both are 0, and the strip keeps its zero size until a later size change.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        // 宽度为 View 宽度的 1/3，水平居中
        int areaWidth = viewWidth / 3;
        // 高度约为 View 高度的 19%
        float ratio = 0.18957347f;
        // One third of the width, and the height scaled by the fixed ratio and rounded: a 300×300
        // cell gives a 100px wide strip that is 57px tall.
        int areaHeight = Math.round(viewHeight * ratio);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerLongPressInterceptView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(areaWidth, areaHeight);
        }
        // Existing params are updated in place, so other fields on them are kept.
        params.width = areaWidth;
        params.height = areaHeight;
        // 使用 FrameLayout 的 gravity 属性自动处理水平居中
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // 使用 topMargin 设置顶部距离
        params.topMargin = topMargin;
        // The strip starts at the image's top edge, the same top margin the images use.
        headerLongPressInterceptView.setLayoutParams(params);
    }

    /**
     * 点击事件监听器接口
     */
    public interface OnChildViewClickListener {
        /**
         * 子视图被点击
         *
         * @param viewType 被点击的子视图类型
         * @param view     被点击的子视图
         */
        void onChildViewClick(ChildViewType viewType, View view);

        /**
         * 子视图被长按
         *
         * @param viewType 被长按的子视图类型
         * @param view     被长按的子视图
         */
        void onChildViewLongClick(ChildViewType viewType, View view);
    }

    /**
     * Story 续玩按钮点击监听器
     */
    public interface OnStoryContinueClickListener {
        /**
         * 点击 Story 续玩按钮
         *
         * @param view          被点击的按钮
         * @param companionVO   当前 companion 数据
         * @param companionExtraInfo 当前 companion 额外信息
         */
        void onStoryContinueClick(View view,
                                  @NonNull UserCompanionVO companionVO,
                                  @NonNull CompanionExtraInfoVO companionExtraInfo);
    }

    /**
     * 更新特征标签的垂直位置
     */

    private void updateTraitsAnchorTopMargin() {
        // Places the trait list under the face when a face box maps onto the image, otherwise at a
        // position derived from the image height alone.
        final int cellImageHeight = getCellImageHeightPx();
        // Before layout the height is 0, and the list keeps its previous anchor.
        if (cellImageHeight <= 0) {
            return;
        }
        // Fills the shared rect; only its bottom edge is used, and only when the mapping
        // succeeded.
        final boolean usedFaceAnchor = computeFaceBoxInMapCell(faceBoxInCellRect);
        // Passing 0 for the face bottom when there is no face lets the helper fall back to
        // height-based placement.
        final int topMarginPx = profileDisplayHelper.resolveTraitsAnchorTopMarginPx(
                topMargin, cellImageHeight,
                usedFaceAnchor,
                usedFaceAnchor ? faceBoxInCellRect.bottom : 0f);
        traitTagListView.setAnchorTopMarginPx(topMarginPx);
    }

    /**
     * 更新顶部标签的底边锚点。
     */
    private void updateTopTagAnchorTopMargin() {
        // All four rows share one bottom edge derived from the top margin, so whichever row is
        // visible sits in the same place.
        final int anchorBottomPx = profileDisplayHelper.resolveTopTagAnchorBottomPx(topMargin);
        FloatingTagAnchorHelper.applyBottomEdgeAnchor(nameAgeTagView, anchorBottomPx);
        FloatingTagAnchorHelper.applyBottomEdgeAnchor(horoscopeTagView, anchorBottomPx);
        FloatingTagAnchorHelper.applyBottomEdgeAnchor(subtitleTagView, anchorBottomPx);
        FloatingTagAnchorHelper.applyBottomEdgeAnchor(moodTagView, anchorBottomPx);
    }

    /**
     * Resets horizontal tag offsets to zero and then places the relation tag and badge.
     */
    private void updateTopTagHorizontalOffset() {
        // Retries after layout, since the anchor maths needs a measured width.
        if (getWidth() <= 0) {
            post(this::updateTopTagHorizontalOffset);
            return;
        }

        // Every tag row and the trait list are reset to no horizontal shift.
        nameAgeTagView.setTranslationX(0);
        horoscopeTagView.setTranslationX(0);
        subtitleTagView.setTranslationX(0);
        moodTagView.setTranslationX(0);
        traitTagListView.setTranslationX(0);

        // Zero offset means the relation tag and badge stay centred unless they anchor to a top
        // tag row.
        updateSocialVipBadgePosition(0);
    }

    /**
     * Either places the relation tag and badge above the visible top tag row, or centres them at
     * the given offset.
     */
    private void updateSocialVipBadgePosition(float tagTranslationX) {
        View anchorView = getActiveTopTagAnchorView();
        // Anchoring to a row applies only to NORMAL companions with a visible row.
        if (shouldAnchorSocialVipToTopTag(anchorView)) {
            applyTopCenterSocialVipAnchor(anchorView);
            return;
        }

        // Fallback: the tag keeps its laid-out position shifted by the given x, and any earlier
        // vertical shift is cleared.
        characterTagView.setTranslationX(tagTranslationX);
        characterTagView.setTranslationY(0);
        // The badge sits left of the tag's centre by the tag's own dp offset plus 6dp, moved with
        // the same x shift.
        membershipBadgeView.setTranslationX(tagTranslationX + DensityUtil.dpToPx(
                characterTagView.membershipBadgeLeftFromCenterDp()
                        + 6f
        ));
        membershipBadgeView.setTranslationY(0);
    }

    /**
     * Requires a visible anchor row, bound data and a NORMAL companion.
     */
    private boolean shouldAnchorSocialVipToTopTag(@Nullable View anchorView) {
        return anchorView != null
                && anchorView.getVisibility() == VISIBLE
                && serverData != null
                && UserTypeEnum.NORMAL.equals(serverData.getUserType());
    }

    @Nullable
    private View getActiveTopTagAnchorView() {
        // Rows are checked in this fixed order and the first visible one wins; since
        // setCompanionTags fills only one row, at most one is expected to be visible.
        if (nameAgeTagView.getVisibility() == VISIBLE) {
            return nameAgeTagView;
        }
        if (horoscopeTagView.getVisibility() == VISIBLE) {
            return horoscopeTagView;
        }
        if (subtitleTagView.getVisibility() == VISIBLE) {
            return subtitleTagView;
        }
        if (moodTagView.getVisibility() == VISIBLE) {
            return moodTagView;
        }
        return null;
    }

    /**
     * Moves the relation tag and badge so they sit centred just above the given tag row.
     */
    private void applyTopCenterSocialVipAnchor(@NonNull View tagView) {
        // Any zero size means layout has not finished, so the whole offset pass is retried on the
        // next frame.
        if (tagView.getWidth() <= 0
                || tagView.getHeight() <= 0
                || characterTagView.getWidth() <= 0
                || characterTagView.getHeight() <= 0) {
            post(this::updateTopTagHorizontalOffset);
            return;
        }

        // Uses the row's drawn position, including its translation and scale, because the row may
        // be animating.
        float tagCenterX = visualCenterXInParent(tagView);
        float tagTopY = visualTopInParent(tagView);
        // Centre from layout bounds only; the translation computed below is relative to this
        // resting position.
        float characterCenterX = characterTagView.getLeft() + characterTagView.getWidth() / 2f;
        float characterCenterY = characterTagView.getTop() + characterTagView.getHeight() / 2f;
        float membershipBadgeLeftFromCenterPx =
                DensityUtil.dpToPx(characterTagView.membershipBadgeLeftFromCenterDp()
                        + 6f);
        // The marker height depends on whether the badge is also shown, which changes how far up
        // the pair must go.
        float topAnchorHeight = MapCellSocialMarkerAnchorLogic.topAnchorMarkerVisualHeight(
                DensityUtil.dpToPx(characterTagView.topAnchorMarkerVisualHeightDp()),
                DensityUtil.dpToPx(MEMBERSHIP_BADGE_SIZE_DP),
                shouldShowMembershipBadgeInScene());

        // The helper returns separate translations for the tag and the badge, so both can be moved
        // as one group.
        MapCellSocialMarkerAnchorLogic.Translation translation =
                MapCellSocialMarkerAnchorLogic.topCenterAnchorTranslation(
                        tagCenterX,
                        tagTopY,
                        characterCenterX,
                        characterCenterY,
                        topAnchorHeight,
                        membershipBadgeLeftFromCenterPx,
                        shouldShowMembershipBadgeInScene());
        characterTagView.setTranslationX(translation.characterTranslationX);
        characterTagView.setTranslationY(translation.characterTranslationY);
        membershipBadgeView.setTranslationX(translation.membershipTranslationX);
        membershipBadgeView.setTranslationY(translation.membershipTranslationY);
        // Raised after moving, so the pair draws over the tag row it now overlaps.
        characterTagView.bringToFront();
        membershipBadgeView.bringToFront();
    }

    /**
     * Scaling about the default centre pivot does not move the centre, so only translation is
     * added.
     */
    private float visualCenterXInParent(@NonNull View view) {
        return view.getLeft() + view.getWidth() / 2f + view.getTranslationX();
    }

    /**
     * Top edge as drawn, assuming scaling about the vertical centre.
     */
    private float visualTopInParent(@NonNull View view) {
        float scaledHeight = view.getHeight() * view.getScaleY();
        // For top 50, height 40 and scaleY 0.5: 50 + 20 − 10 = 60, plus any translationY.
        return view.getTop() + view.getHeight() / 2f - scaledHeight / 2f + view.getTranslationY();
    }

}
