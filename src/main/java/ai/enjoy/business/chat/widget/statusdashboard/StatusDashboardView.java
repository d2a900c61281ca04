/*
 * Implements a floating status panel for the chat page that shows one of three layouts: an initial
 * "introduce to friends" button, a collapsed avatar with a status icon, or an expanded panel with
 * an online/offline switch, mood picker, round count and add-group button. Hosts push state
 * through the public setters. Each setter records its flag, resizes the view by snapping or
 * animating to a size computed from all the flags together, and then rebuilds visibility and icons
 * in stateChangeWithUi. User taps are throttled, some are filtered (add-group is blocked for
 * offline normal users), and the rest are forwarded to a single OnActionListener. The mood list is
 * a PopupWindow rebuilt on every open and closed whenever the layout state changes.
 */
package ai.enjoy.business.chat.widget.statusdashboard;

import ai.enjoy.R;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.membership.MembershipBadgeBinder;
import ai.enjoy.business.membership.MembershipBadgeView;
import ai.enjoy.business.membership.MembershipLevelRepository;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.IconFontView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

/**
 * 聊天页顶部状态控制台（初始/展开/收起）。
 * <p>
 * 通过 {@link #setActionListener(OnActionListener)} 接收点击事件，并用
 * setter 驱动展示态：
 * <ul>
 *     <li>{@link #setInitMode(boolean)}：是否处于初始加载态</li>
 *     <li>{@link #setCompanionInfo(String, String, UserTypeEnum)}：设置头像 / 按钮文案 / 用户类型</li>
 *     <li>{@link #setOnline(Boolean)}：同步对方在线状态</li>
 *     <li>{@link #setMood(String)} / {@link #setAutopilotBalance(Integer)}：展示心情 / 剩余轮数</li>
 *     <li>{@link #setOnlineState(boolean)}：在线/离线主切换</li>
 *     <li>{@link #setShowAll(boolean)}：展开/收起</li>
 * </ul>
 */
public class StatusDashboardView extends FrameLayout {
    /**
     * Expanded heights in dp: offline shows only the switch row (84); online without the mood row
     * is 164, and online for a normal user with the mood row is 200, chosen in getTargetSize.
     */
    private static final int EXPANDED_OFFLINE_H_DP = 84;
    private static final int EXPANDED_ONLINE_NO_MOOD_H_DP = 164;
    private static final long ANIM_DURATION = 300;
    /**
     * Initial-mode size (126x54 dp) and collapsed size (82x78 dp); applyCollapsedSize and
     * getTargetSize both read these, so the snapped and animated sizes agree.
     */
    private static final int INIT_W_DP = 126;
    private static final int INIT_H_DP = 54;
    private static final int COLLAPSED_W_DP = 82;
    private static final int COLLAPSED_H_DP = 78;

    /**
     * 聊天页：status dashboard 点击回调。
     * 宿主通过 {@link #setActionListener(OnActionListener)} 注册。
     */
    public interface OnActionListener {
        /** 点击头像 */
        void onClickAvatar();

        /**
         * 点击添加群组按钮
         * */
        void onAddGroupClick();

        /**
         * 选择了某个心情状态
         * @param mood {@link #MOOD_UPLOAD} 中的一项
         * */
        void onMoodSelected(String mood);

        /**
         * 切换群聊 autopilot 状态
         * @param isOffline true:在线状态改离线；false:离线状态改在线
         * */
        void onChangeGroupAutopilot(boolean isOffline);
    }

    /**
     * Values sent to onMoodSelected; index-aligned with MOOD_DISPLAY, so both arrays must keep the
     * same length and order.
     */
    private static final String[] MOOD_UPLOAD = {"Buzzing", "Happy", "Feelin OK", "Anxious", "Lonely"};

    /**
     * Localized labels shown in the popup; item i displays MOOD_DISPLAY[i] but reports
     * MOOD_UPLOAD[i].
     */
    private static final int[] MOOD_DISPLAY = {
            R.string.buzzing,
            R.string.happy,
            R.string.feelinOK,
            R.string.anxious,
            R.string.lonely
    };

    private OnActionListener actionListener;

    private View initContainer;
    private TextView initAddGroupLabel;
    private View rootContainer;
    private ImageView avatarIv;
    private MembershipBadgeView membershipBadgeView;
    private ImageView allStateIv;
    private LinearLayout expandedContent;
    private ImageView switchBgIv;
    private ImageView offlineBtn;
    private ImageView onlineBtn;
    private TextView autopilotLabel;
    private TextView roundLabel, moodLabel;
    private View moodView, addGroupBtn;
    private TextView addGroupLabel;
    private IconFontView toggleIv;

    /**
     * Last value passed to setAutopilotBalance, kept as given (may be null).
     */
    private Integer autopilotBalance;
    /**
     * The running size animation, if any; animateToTargetSize cancels it before starting a new one
     * so two animators never write layout params at once.
     */
    private ValueAnimator sizeAnimator;
    private PopupWindow moodPopup;

    /**
     * Defaults to true, so a freshly built view starts with the init button layout and the init
     * size.
     */
    private boolean isInitMode = true;
    private boolean isShowAll = false;
    private boolean isOnlineState = true;
    /**
     * Whether the other party is online, set by setOnline; together with isNormalUser it disables
     * the add-group actions.
     */
    private boolean isOtherOnlined = true;
    private boolean isPaid = false;
    private boolean isNormalUser = false;
    /**
     * Incremented for each membership request; a callback only applies its result when its
     * captured value still equals this counter.
     */
    private long membershipRequestSeq = 0;

    public StatusDashboardView(@NonNull Context context) {
        this(context, null);
    }

    public StatusDashboardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so init runs exactly once for every construction
     * path.
     */
    public StatusDashboardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Views must be looked up only after inflating the layout into this view. The initial size is
     * applied before the first UI pass, so the first frame already matches the init-mode size.
     */
    private void init(@NonNull Context context) {
        setClipChildren(false);
        setClipToPadding(false);

        LayoutInflater.from(context).inflate(R.layout.layout_status_dashboard, this, true);

        initContainer = findViewById(R.id.social_init_add_group_btn);
        initAddGroupLabel = findViewById(R.id.social_init_add_group_label);
        rootContainer = findViewById(R.id.social_root_container);
        avatarIv = findViewById(R.id.social_avatar_iv);
        membershipBadgeView = findViewById(R.id.social_membership_badge_view);
        // Applies the header badge style once, before any membership data arrives.
        MembershipBadgeBinder.applyChatHeaderStyle(membershipBadgeView);
        allStateIv = findViewById(R.id.social_all_state_iv);
        expandedContent = findViewById(R.id.social_expanded_content);
        switchBgIv = findViewById(R.id.social_switch_bg_iv);
        offlineBtn = findViewById(R.id.social_offline_btn);
        onlineBtn = findViewById(R.id.social_online_btn);
        autopilotLabel = findViewById(R.id.social_autopilot_label);
        roundLabel = findViewById(R.id.social_round_label);
        moodView = findViewById(R.id.social_mood_view);
        moodLabel = findViewById(R.id.social_mood_label);
        addGroupBtn = findViewById(R.id.social_add_group_btn);
        addGroupLabel = findViewById(R.id.social_add_group_label);
        toggleIv = findViewById(R.id.social_toggle_iv);

        // Tapping the avatar toggles expanded/collapsed locally and then notifies the host.
        ThrottleUtils.setThrottleClick(avatarIv, v -> {
            onAvatarClick();
            if (actionListener != null) actionListener.onClickAvatar();
        });

        ThrottleUtils.setThrottleClick(toggleIv, v -> setShowAll(!isShowAll));

        // Offline button reports true and online button reports false; the host decides whether to
        // actually call setOnlineState.
        ThrottleUtils.setThrottleClick(offlineBtn, v -> {
            if (actionListener != null) actionListener.onChangeGroupAutopilot(true);
        });

        ThrottleUtils.setThrottleClick(onlineBtn, v -> {
            if (actionListener != null) actionListener.onChangeGroupAutopilot(false);
        });

        ThrottleUtils.setThrottleClick(moodView, v -> toggleMoodPopup());

        // When the other party is offline and the user is normal, a toast is shown and the
        // listener is not called; setOnline dims this button to alpha 0.3 for the same condition.
        ThrottleUtils.setThrottleClick(addGroupBtn, v -> {
            // 离线普通用户不可用
            if (!isOtherOnlined && isNormalUser) {
                EToast.showCustom(UIUtil.getActivity(getContext()), R.string.not_available_on_autopilot, 0);
                return;
            }
            if (actionListener != null) actionListener.onAddGroupClick();
        });

        // The init-mode label applies the same offline-normal-user guard as the expanded add-group
        // button.
        ThrottleUtils.setThrottleClick(initAddGroupLabel, v -> {
            // 离线普通用户不可用
            if (!isOtherOnlined && isNormalUser) {
                EToast.showCustom(UIUtil.getActivity(getContext()), R.string.not_available_on_autopilot, 0);
                return;
            }
            if (actionListener != null) actionListener.onAddGroupClick();
        });

        applyCollapsedSize();
        stateChangeWithUi();
    }

    public void setActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Entering init mode snaps to the init size with no animation, while leaving it animates to
     * the size derived from the other flags. Redundant calls return early.
     */
    public void setInitMode(boolean init) {
        if (isInitMode == init) return;
        isInitMode = init;
        if (init) applyCollapsedSize();
        else animateToTargetSize();
        stateChangeWithUi();
    }

    /**
     * 设置头像、按钮文案与会员等级角标。
     *
     * @param userNickname 用户昵称，可空
     */
    public void setCompanionInfo(String avatarUrl, String userNickname, UserTypeEnum userTypeEnum) {
        // Any user type other than NORMAL, including null, leaves isNormalUser false, which hides
        // the mood row and lifts the add-group restriction.
        isNormalUser = UserTypeEnum.NORMAL.equals(userTypeEnum);
        // The avatar comes from LoginManager's cached avatar, circle-cropped by Glide.
        String cacheAvatar = LoginManager.getInstance().getAvatar();
        Glide.with(getContext())
                .load(cacheAvatar)
                .circleCrop()
                .into(avatarIv);

        // 更新按钮文字
        if (userNickname == null) userNickname = "";
        // A null nickname is formatted as an empty string; both the expanded and the init labels
        // get the same text.
        addGroupLabel.setText(getContext().getString(R.string.social_introduce_to_friends, userNickname));
        initAddGroupLabel.setText(getContext().getString(R.string.social_introduce_to_friends, userNickname));

        // Each call to setCompanionInfo refreshes the badge.
        requestMembershipLevel();
    }

    private void requestMembershipLevel() {
        if (membershipBadgeView == null) return;
        // Example: two quick calls produce seq 1 and 2; if the reply for 1 arrives after the
        // counter reached 2, it is dropped, so a slower older reply cannot overwrite a newer
        // badge.
        final long requestSeq = ++membershipRequestSeq;
        MembershipLevelRepository.requestCurrentLevel(vo -> {
            // 仅处理最近一次请求的结果
            if (requestSeq != membershipRequestSeq || membershipBadgeView == null) return;
            MembershipBadgeBinder.bind(membershipBadgeView, vo);
        });
    }

    public void setOnline(Boolean isOnline) {
        // Only changes the stored flag and the button alpha; it does not re-run stateChangeWithUi
        // or resize.
        if (isOtherOnlined == isOnline) return;
        isOtherOnlined = isOnline;
        if (!isOnline && isNormalUser) addGroupBtn.setAlpha(0.3f);
        else addGroupBtn.setAlpha(1f);
    }

    /**
     * 设置当前心情文案。
     *
     * @param mood 文案，传 null 时直接返回
     */
    public void setMood(String mood) {
        if (mood == null) return;
        moodLabel.setText(mood);
    }

    /**
     * 设置自动驾驶剩余轮数。
     */
    public void setAutopilotBalance(Integer autopilotBalance) {
        // The label shows 100 when the balance is null, e.g. null gives the rounds text formatted
        // with 100.
        this.autopilotBalance = autopilotBalance;
        roundLabel.setText(getContext()
                .getString(R.string.social_rounds_format, autopilotBalance != null ? autopilotBalance : 100));
    }

    /**
     * 切换在线/离线状态。
     */
    public void setOnlineState(boolean isOnlineState) {
        // Switching online/offline changes the expanded height (164 or 200 dp online versus 84 dp
        // offline), so it animates before refreshing the UI.
        if (this.isOnlineState == isOnlineState) return;
        this.isOnlineState = isOnlineState;
        animateToTargetSize();
        stateChangeWithUi();
    }

    /**
     * 设置是否付费。
     */
    public void setPaid(boolean paid) {
        // Payment state changes icons and whether the round label shows; it is also passed through
        // the resize path.
        if (isPaid == paid) return;
        isPaid = paid;
        animateToTargetSize();
        stateChangeWithUi();
    }

    public boolean isShowAll() {
        return isShowAll;
    }

    /**
     * 设置控制台展开状态。
     */
    public void setShowAll(boolean showAll) {
        // Toggling expansion animates between 82x78 dp and 164 dp wide with a height chosen by
        // online state.
        if (isShowAll == showAll) return;
        isShowAll = showAll;
        animateToTargetSize();
        stateChangeWithUi();
    }

    /**
     * 根据当前在线状态刷新背景、Toggle 图标和展开内容。
     */
    private void stateChangeWithUi() {
        // The popup is closed first because the rebuild may hide moodView, which the popup is
        // anchored to.
        dismissMoodPopup();
        if (isInitMode) {
            initContainer.setVisibility(VISIBLE);
            rootContainer.setVisibility(GONE);
            // In init mode a normal user gets the whole view hidden; nothing in this class sets it
            // visible again.
            if (isNormalUser) setVisibility(GONE);
            return;
        } else {
            initContainer.setVisibility(GONE);
            rootContainer.setVisibility(VISIBLE);
        }

        // Expanded: both switch buttons and the highlight are shown, and the collapsed status icon
        // is hidden.
        if (isShowAll) {
            // toggle 图标：向上箭头
            toggleIv.setIconCodeFromResource(R.string.icon_filled_arrow_up);
            // 隐藏头像旁的在线状态图标
            allStateIv.setVisibility(GONE);
            // 展开内容：显示
            expandedContent.setVisibility(VISIBLE);
            rootContainer.setBackgroundResource(R.drawable.bg_status_dashboard_expanded);
            offlineBtn.setVisibility(View.VISIBLE);
            onlineBtn.setVisibility(View.VISIBLE);
            switchBgIv.setVisibility(View.VISIBLE);
            autopilotLabel.setVisibility(VISIBLE);
            roundLabel.setVisibility(GONE);
            // Online: add-group is shown, the mood row appears only for normal users, and the
            // label reads autopilot off.
            if (isOnlineState) {
                // 在线：autopilot off + round 隐藏 + 显示 add_group
                addGroupBtn.setVisibility(VISIBLE);
                moodView.setVisibility(isNormalUser ? VISIBLE : GONE);
                roundLabel.setVisibility(GONE);
                autopilotLabel.setText(R.string.social_autopilot_off);
                offlineBtn.setImageResource(isPaid ? R.drawable.icon_user_pay : R.drawable.icon_user_offline);
            } else {
                // 离线：autopilot on + 付费时显示 round + 隐藏 add_group
                addGroupBtn.setVisibility(GONE);
                moodView.setVisibility(GONE);
                autopilotLabel.setText(R.string.social_autopilot_on);
                // Offline uses the pay icon when paid, and the round label appears only when paid.
                offlineBtn.setImageResource(isPaid ? R.drawable.icon_user_pay : R.drawable.icon_user_offline);
                roundLabel.setVisibility(isPaid ? VISIBLE : GONE);
            }
            // Must run after visibilities are set so the highlight lands on the button matching
            // isOnlineState.
            updateSwitchBgPosition();
        } else {
            // toggle 图标：向下箭头
            toggleIv.setIconCodeFromResource(R.string.icon_filled_arrow_down);
            // 隐藏展开内容
            expandedContent.setVisibility(GONE);
            // Collapsed: the small status icon is online, pay or offline, in the same order of
            // priority as the expanded switch.
            allStateIv.setVisibility(VISIBLE);
            rootContainer.setBackgroundResource(R.drawable.bg_status_dashboard_collapsed);
            if (isOnlineState) {
                allStateIv.setImageResource(R.drawable.icon_user_online);
            } else {
                allStateIv.setImageResource(isPaid ? R.drawable.icon_user_pay : R.drawable.icon_user_offline);
            }
        }
    }

    /**
     * 将 switch_bg 移动到当前选中状态的按钮位置。
     */
    private void updateSwitchBgPosition() {
        // Positions are read inside post() so the target has been laid out and getX/getWidth are
        // valid.
        View target = isOnlineState ? onlineBtn : offlineBtn;
        target.post(() -> {
            // Example: target at x=100 with width 40 gives cx=120; a 96 px highlight is placed at
            // x=72, centred on the button.
            int cx = (int) (target.getX() + target.getWidth() / 2f);
            int cy = (int) (target.getY() + target.getHeight() / 2f);
            int bgW = switchBgIv.getWidth();
            // Falls back to 32 dp when the highlight has not been measured yet. The width is also
            // used as the height, so the highlight is treated as square.
            if (bgW <= 0) bgW = DensityUtil.dpToPx(getContext(), 32);
            switchBgIv.setX(cx - bgW / 2f);
            switchBgIv.setY(cy - bgW / 2f);
        });
    }

    /**
     * 设置收起态下的初始尺寸。
     */
    private void applyCollapsedSize() {
        // Snaps without animation to init size or collapsed size only; the expanded size is
        // reached through animateToTargetSize.
        int targetW = DensityUtil.dpToPx(getContext(), isInitMode ? INIT_W_DP : COLLAPSED_W_DP);
        int targetH = DensityUtil.dpToPx(getContext(), isInitMode ? INIT_H_DP : COLLAPSED_H_DP);

        ViewGroup.LayoutParams lp = getLayoutParams();
        // Before the view is attached there may be no layout params, so a placeholder is created
        // and then overwritten with the target size.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        lp.width = targetW;
        lp.height = targetH;
        setLayoutParams(lp);
    }

    /**
     * 计算当前展开态下的目标尺寸。
     */
    private int[] getTargetSize() {
        // The state with the highest priority wins: init mode, then expanded (width 164 dp), then
        // collapsed. Example: expanded, online, non-normal user gives 164x164 dp; offline gives
        // 164x84 dp.
        int targetW, targetH;
        if (isInitMode) {
            targetW = DensityUtil.dpToPx(INIT_W_DP);
            targetH = DensityUtil.dpToPx(INIT_H_DP);
        } else if (isShowAll) {
            targetW = DensityUtil.dpToPx(getContext(), 164);
            targetH = isOnlineState
                    ? DensityUtil.dpToPx(getContext(), isNormalUser ? 200 : EXPANDED_ONLINE_NO_MOOD_H_DP)
                    : DensityUtil.dpToPx(getContext(), EXPANDED_OFFLINE_H_DP);
        } else {
            targetW = DensityUtil.dpToPx(getContext(), COLLAPSED_W_DP);
            targetH = DensityUtil.dpToPx(getContext(), COLLAPSED_H_DP);
        }

        return new int[]{targetW, targetH};
    }

    /**
     * 将视图尺寸动画过渡到目标尺寸。
     */
    public void animateToTargetSize() {
        // A running animation is cancelled and its listeners removed, so its stale start/target
        // values stop writing layout params.
        if (sizeAnimator != null) {
            sizeAnimator.cancel();
            sizeAnimator.removeAllUpdateListeners();
            sizeAnimator = null;
        }

        final int[] targets = getTargetSize();
        final int targetW = targets[0];
        final int targetH = targets[1];

        ViewGroup.LayoutParams lp = getLayoutParams();
        // Without layout params there is nothing to animate, so the size is left unchanged.
        if (lp == null) return;

        // Uses the explicit size in params when positive; otherwise (MATCH_PARENT/WRAP_CONTENT are
        // negative) it uses the measured size as the start.
        final int startW = lp.width > 0 ? lp.width : getWidth();
        final int startH = lp.height > 0 ? lp.height : getHeight();
        if (startW == targetW && startH == targetH) return;

        // Example: from 246 px to 492 px wide over 300 ms, progress 0.5 gives 246 + 246*0.5 = 369
        // px. Each frame rewrites params, which triggers a new layout.
        sizeAnimator = ValueAnimator.ofFloat(0f, 1f);
        sizeAnimator.setDuration(ANIM_DURATION);
        sizeAnimator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params == null) return;
            params.width = (int) (startW + (targetW - startW) * progress);
            params.height = (int) (startH + (targetH - startH) * progress);
            setLayoutParams(params);
        });
        sizeAnimator.start();
    }

    /**
     * 反转当前展开状态并触发动画。
     */
    private void onAvatarClick() {
        // Both branches amount to flipping isShowAll, the same as the toggle icon.
        if (!isShowAll) setShowAll(true);
        else setShowAll(!isShowAll);
    }

    /**
     * 切换心情选择弹出层的显示状态。
     */
    private void toggleMoodPopup() {
        // A second tap on the mood row closes an open popup instead of stacking a new one.
        if (moodPopup != null && moodPopup.isShowing()) {
            moodPopup.dismiss();
        } else {
            showMoodPopup();
        }
    }

    /**
     * 展示心情选择弹出层。
     */
    private void showMoodPopup() {
        // The popup content is inflated fresh on each open, so every opening builds a new set of
        // items.
        Context context = getContext();
        View popupView = LayoutInflater.from(context)
                .inflate(R.layout.layout_status_dashboard_mood_list, null);
        LinearLayout container = popupView.findViewById(R.id.mood_list_container);

        // 构建选项
        int itemHeightPx = DensityUtil.dpToPx(context, 32);
        int paddingHPx = DensityUtil.dpToPx(context, 8);
        for (int i = 0; i < MOOD_DISPLAY.length; i++) {
            TextView item = new TextView(context);
            item.setText(getContext().getString(MOOD_DISPLAY[i]));
            item.setTextColor(Color.BLACK);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setTypeface(item.getTypeface(), Typeface.BOLD);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(paddingHPx, 0, paddingHPx, 0);
            item.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, itemHeightPx));
            // The index is copied into a final local so each click handler reports its own mood.
            final int index = i;
            ThrottleUtils.setThrottleClick(item, v -> {
                // The popup is dismissed before notifying the host, so the list closes even if the
                // listener then updates the mood label.
                moodPopup.dismiss();
                if (actionListener != null) actionListener.onMoodSelected(MOOD_UPLOAD[index]);
            });
            container.addView(item);
        }

        // 创建弹出层
        int widthPx = DensityUtil.dpToPx(context, 126);
        // The final true makes the popup focusable, which together with the transparent background
        // and outside-touchable lets a tap outside dismiss it.
        moodPopup = new PopupWindow(popupView, widthPx,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        moodPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        moodPopup.setElevation(DensityUtil.dpToPx(context, 8));
        moodPopup.setOutsideTouchable(true);

        // Opens directly below moodView, aligned to its start edge.
        moodPopup.showAsDropDown(moodView, 0, 0, Gravity.START);
    }

    /**
     * 关闭心情选择弹出层。
     */
    public void dismissMoodPopup() {
        // Safe to call at any time: it does nothing when no popup was created or it is already
        // closed.
        if (moodPopup != null && moodPopup.isShowing()) {
            moodPopup.dismiss();
        }
    }
}
