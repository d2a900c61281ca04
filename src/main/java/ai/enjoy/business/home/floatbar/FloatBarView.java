/*
 * Builds the home float bar: a row of left shortcut icons, a contacts count area and a circular
 * avatar with a pet overlay and a membership badge. Each constructor creates a FloatBarPresenter,
 * attaches this view to it, registers two refresh event resolvers, builds the view tree and only
 * then calls loadData. The FloatBarContract.View methods here render the data that flows back, and
 * clicks are forwarded to the presenter. currentLeftIcons keeps the last icon list so a feature
 * gate event can re-render it. destroy(), also reached through onDetach, dismisses popups,
 * destroys the presenter and unregisters both resolvers.
 */
package ai.enjoy.business.home.floatbar;

import ai.enjoy.R;
import ai.enjoy.business.event.FeatureGateRefreshEventResolver;
import ai.enjoy.business.event.FloatBarRefreshEventResolver;
import ai.enjoy.business.featuregate.FeatureGateUtils;
import ai.enjoy.business.home.carrypet.CarryPetOverlayView;
import ai.enjoy.business.home.contacts.HomeContactsDialog;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.membership.MembershipBadgeBinder;
import ai.enjoy.business.membership.MembershipBadgeView;
import ai.enjoy.business.pageattach.PageAttachFeature;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.elvishew.xlog.XLog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.RoundedCornerTreatment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 悬浮操作栏视图
 */
public class FloatBarView extends FrameLayout implements FloatBarContract.View, PageAttachFeature.Attachable {

    /**
     * Log tag used by showError.
     */
    private static final String TAG = "FloatBarView";
    /**
     * Each left icon is drawn at 40dp inside a touch target enlarged by 8dp on every side, so the
     * target is 40 + 2 × 8 = 56dp square.
     */
    private static final int LEFT_ICON_SIZE_DP = 40;
    private static final int LEFT_ICON_TOUCH_EXPAND_DP = 8;
    /**
     * Used as a negative top and bottom margin equal to the touch expansion, so the 56dp target
     * takes only 40dp of row height.
     */
    private static final int LEFT_ICON_SPACING_DP = LEFT_ICON_TOUCH_EXPAND_DP;

    // 组件
    private FloatBarContract.Presenter presenter;
    private LinearLayout rootLayout;
    private LinearLayout leftIconsContainer;
    private LinearLayout connectAreaContainer;
    private FrameLayout avatarContainer;
    private ShapeableImageView avatarImage;
    private MembershipBadgeView membershipBadgeView;
    private CarryPetOverlayView carryPetOverlayView;
    private TextView connectCountText;

    // 状态
    private List<ImageView> leftIconViews;
    /**
     * Last list passed to showLeftIcons, including entries that were filtered out, so
     * refreshFeatureGateState can apply the rules again when they change.
     */
    private List<FloatBarContract.IconData> currentLeftIcons;
    /**
     * Only read by hidePopupBubble, which dismisses it when it is showing.
     */
    private PopupWindow popupWindow;
    /**
     * Created on the first showPopupBubble call and reused after that, so later toggles act on the
     * same dialog.
     */
    private HomeContactsDialog contactsDialog;
    /**
     * Set to false by setAvatarClickEnabled(false); onWindowFocusChanged reads it to turn the
     * avatar back on.
     */
    private boolean avatarClickEnabled = true;
    /**
     * Kept so a dialog created later can receive it; setActivityResultLauncher also passes it to a
     * dialog that already exists.
     */
    private ActivityResultLauncher<Intent> pageLauncher;

    // 默认图标列表
    public static final List<FloatBarContract.IconData> DEFAULT_ICON_LIST = new ArrayList<FloatBarContract.IconData>() {{
        // Types 0, 1 and 2 are what showLeftIcons reports on click; type 0 is the subscribe entry
        // that it may hide.
        add(new FloatBarContract.IconData(R.drawable.subscribe_icon, null, 0));
        add(new FloatBarContract.IconData(R.drawable.tasks_icon, null, 1));
        add(new FloatBarContract.IconData(R.drawable.create_icon, null, 2));
    }};

    /**
     * Receives this view; unregistered in destroy.
     */
    private FloatBarRefreshEventResolver barRefreshEventResolver;

    /**
     * Calls refreshFeatureGateState on each feature gate event; unregistered in destroy.
     */
    private FeatureGateRefreshEventResolver featureGateRefreshEventResolver;

    /**
     * All three constructors hand off to init, so every inflation path builds the same views and
     * presenter.
     */
    public FloatBarView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FloatBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The lists are created before the presenter and the event resolvers, and setupUI runs before
     * loadData, so any view callback finds the lists, connectCountText, avatarImage and the
     * containers already built.
     */
    private void init(Context context) {
        // Clipping is disabled here and on the inner layouts so the negative-margin icon targets
        // can draw and take touches outside their parent bounds.
        setClipChildren(false);
        setClipToPadding(false);
        leftIconViews = new ArrayList<>();
        currentLeftIcons = new ArrayList<>();

        // 初始化Presenter
        presenter = new FloatBarPresenter();
        presenter.attachView(this);

        barRefreshEventResolver = new FloatBarRefreshEventResolver(this);
        barRefreshEventResolver.register(FloatBarRefreshEventResolver.BarRefreshEvent.class);

        featureGateRefreshEventResolver = new FeatureGateRefreshEventResolver(this::refreshFeatureGateState);
        featureGateRefreshEventResolver.register(FeatureGateRefreshEventResolver.FeatureGateRefreshEvent.class);

        // 初始化UI
        setupUI(context);

        // 加载数据
        presenter.loadData();
    }

    /**
     * Lays out rootLayout as a horizontal row: the left icons take their own width, and
     * rightContainer matches the parent with right gravity, which pushes the contacts area and the
     * avatar to the right edge.
     */
    private void setupUI(Context context) {
        // 主容器
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);
        // 16dp on each side and 12dp below; no top padding.
        rootLayout.setPadding(dpToPx(16), dpToPx(0), dpToPx(16), dpToPx(12));

        // 左侧图标容器
        leftIconsContainer = new LinearLayout(context);
        leftIconsContainer.setOrientation(LinearLayout.HORIZONTAL);
        leftIconsContainer.setGravity(Gravity.CENTER_VERTICAL);
        leftIconsContainer.setClipChildren(false);
        leftIconsContainer.setClipToPadding(false);
        LinearLayout.LayoutParams leftContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(leftIconsContainer, leftContainerParams);

        // 右侧容器（连线区与头像）
        LinearLayout rightContainer = new LinearLayout(context);
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rightContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(rightContainer, rightContainerParams);

        // 连线区容器
        connectAreaContainer = new LinearLayout(context);
        connectAreaContainer.setOrientation(LinearLayout.VERTICAL);
        connectAreaContainer.setGravity(Gravity.CENTER);
        connectAreaContainer.setBackgroundResource(R.drawable.bg_brown_t60_stroke_round_20);
        // The vertical padding frames the stacked number and label inside the fixed 40dp height
        // set below.
        connectAreaContainer.setPadding(dpToPx(0), dpToPx(6), dpToPx(0), dpToPx(6));

        // 连线数字
        connectCountText = new TextView(context);
        connectCountText.setIncludeFontPadding(false);
        connectCountText.setTextColor(0xFFFFFFFF);
        connectCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        connectCountText.setGravity(Gravity.CENTER);
        UIUtil.applyHindTypefaceWithWeight(getContext(), connectCountText, 700);
        FrameLayout.LayoutParams numberParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        connectAreaContainer.addView(connectCountText, numberParams);

        // 连线文字
        TextView connectLabel = new TextView(context);
        connectLabel.setIncludeFontPadding(false);
        connectLabel.setTextColor(0xFFFFFFFF);
        connectLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        connectLabel.setText(R.string.contacts);
        connectLabel.setGravity(Gravity.CENTER);
        UIUtil.applyHindTypefaceWithWeight(getContext(), connectLabel, 700);

        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // The negative top margin pulls the label 7dp up toward the count so both fit in the 40dp
        // box.
        labelParams.topMargin = -dpToPx(7);
        connectAreaContainer.addView(connectLabel, labelParams);

        // 连线区点击
        connectAreaContainer.setOnClickListener(v -> presenter.onConnectAreaClick());

        // 添加到右侧容器
        LinearLayout.LayoutParams connectParams = new LinearLayout.LayoutParams(
                dpToPx(74), dpToPx(40));
        connectParams.rightMargin = dpToPx(8);
        rightContainer.addView(connectAreaContainer, connectParams);

        // 头像容器
        avatarContainer = new FrameLayout(context);

        // 头像图片
        avatarImage = new ShapeableImageView(context);
        // White fill behind the image; it shows while the avatar loads and in the 2px padding
        // ring.
        avatarImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A relative corner size of 0.5 makes every corner radius half the side, so the square
        // 56dp view becomes a circle.
        avatarImage.setShapeAppearanceModel(
                avatarImage.getShapeAppearanceModel()
                        .toBuilder()
                        .setAllCorners(new RoundedCornerTreatment())
                        .setAllCornerSizes(new RelativeCornerSize(0.5f))
                        .build());
        // The stroke width and the padding are raw pixels, not dp; the padding keeps the image
        // from covering the stroke.
        avatarImage.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#FFC62A28")));
        avatarImage.setStrokeWidth(2.5f);
        avatarImage.setPadding(2, 2, 2, 2);
        // One size is shared by the image and its container, so the overlays are placed on the
        // avatar's own corners.
        int avatarSizePx = dpToPx(56);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                avatarSizePx,
                avatarSizePx);
        avatarContainer.addView(avatarImage, imageParams);

        // Pet overlay at the bottom-left and badge at the bottom-right; they are added after the
        // image so both draw above it.
        carryPetOverlayView = new CarryPetOverlayView(context);
        FrameLayout.LayoutParams carryPetParams = new FrameLayout.LayoutParams(
                dpToPx(24),
                dpToPx(24),
                Gravity.LEFT | Gravity.BOTTOM);
        avatarContainer.addView(carryPetOverlayView, carryPetParams);

        // 会员徽章
        membershipBadgeView = new MembershipBadgeView(context);
        MembershipBadgeBinder.applyAvatarStyle(membershipBadgeView);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                dpToPx(20),
                dpToPx(18),
                Gravity.RIGHT | Gravity.BOTTOM);
        avatarContainer.addView(membershipBadgeView, badgeParams);

        // 添加到右侧容器
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarSizePx,
                avatarSizePx);
        // 头像点击（节流，防止重复打开页面）
        ThrottleUtils.setThrottleClick(avatarContainer, v -> presenter.onAvatarClick());
        // The throttled click is set on the container rather than the image, so the whole 56dp
        // area including the overlays opens the avatar action.
        rightContainer.addView(avatarContainer, avatarParams);

        // 添加主容器
        addView(rootLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // FloatBarContract.View 实现
    @Override
    public void showConnectCount(int count) {
        connectCountText.setText(String.valueOf(count));
    }

    /**
     * An empty URL falls back to a gendered default: only a logged-in user whose gender matches
     * FEMALE, ignoring case, gets the female icon; a null user or any other value gets the other
     * icon. Otherwise the relative path is expanded by ResourceConfig and loaded with Glide. The
     * pet overlay is refreshed after every avatar update.
     */
    @Override
    public void showUserAvatar(String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            UserInfoVO userInfo = LoginManager.getInstance().getUserInfo();
            boolean isFemale = userInfo != null && GenderEnum.FEMALE.getValue().equalsIgnoreCase(userInfo.getGender());
            if (isFemale) {
                avatarImage.setImageResource(R.drawable.icon_mint_femall);
            } else {
                avatarImage.setImageResource(R.drawable.icon_mint_mall);
            }
        } else {
            Glide.with(getContext()).load(ResourceConfig.getInstance().getFullResourceUrl(avatarUrl)).into(avatarImage);
        }
        refreshCarryPetOverlay();
    }

    /**
     * Binds the logged-in user's carry pet, or null when no user is logged in, then brings the
     * badge to the front after the overlay so the badge stays on top where they overlap.
     */
    private void refreshCarryPetOverlay() {
        if (carryPetOverlayView == null) {
            return;
        }
        UserInfoVO userInfo = LoginManager.getInstance().getUserInfo();
        carryPetOverlayView.bind(userInfo == null ? null : userInfo.getCarryPet());
        carryPetOverlayView.bringToFront();
        if (membershipBadgeView != null) {
            membershipBadgeView.bringToFront();
        }
    }

    @Override
    public void showMembershipLevel(MembershipLevelVO membershipLevelVO) {
        MembershipBadgeBinder.bind(membershipBadgeView, membershipLevelVO);
    }

    /**
     * Copies the input into currentLeftIcons, where null becomes empty, and rebuilds every icon
     * view. Null entries are skipped. The type 0 entry is also skipped when the user already has
     * the highest subscription or the feature gate is locked. The click reports i, the index in
     * the full list, while the touch target gets the index among shown icons. For example, with
     * the default list and subscribe hidden, tasks is shown first but reports position 1.
     */
    @Override
    public void showLeftIcons(@Nullable List<FloatBarContract.IconData> iconDataList) {
        currentLeftIcons.clear();
        if (iconDataList != null) {
            currentLeftIcons.addAll(iconDataList);
        }

        // 清空现有图标
        leftIconsContainer.removeAllViews();
        leftIconViews.clear();

        // 添加新图标
        for (int i = 0; i < currentLeftIcons.size(); i++) {
            FloatBarContract.IconData iconData = currentLeftIcons.get(i);
            if (iconData == null) {
                continue;
            }
            // 订阅图标：已是最高订阅或功能未解锁时不显示
            if (iconData.type == 0
                    && (RightsManager.getInstance().isHighestSubscription() || !FeatureGateUtils.isUnlocked())) {
                continue;
            }

            ImageView iconImage = new ImageView(getContext());
            iconImage.setScaleType(ImageView.ScaleType.FIT_XY);

            // An iconRes of 0 leaves the image empty, but the touch target is still added and
            // clickable.
            if (iconData.iconRes != 0) {
                iconImage.setImageResource(iconData.iconRes);
            }

            FrameLayout touchTarget = createLeftIconTouchTarget(iconImage, leftIconViews.size());

            final int position = i;
            ThrottleUtils.setThrottleClick(touchTarget, v -> presenter.onLeftIconClick(position, iconData.type));

            leftIconsContainer.addView(touchTarget);
            leftIconViews.add(iconImage);
        }
    }

    /**
     * With an 8dp expansion, leftMargin is 8 − 16 = −8dp. The previous target's 8dp inset, the
     * −8dp margin and this target's 8dp inset leave an 8dp visible gap between icons, while the
     * top and bottom margins of −8dp cancel the enlarged height.
     */
    private FrameLayout createLeftIconTouchTarget(ImageView iconImage, int index) {
        final int iconSize = dpToPx(LEFT_ICON_SIZE_DP);
        final int touchExpand = dpToPx(LEFT_ICON_TOUCH_EXPAND_DP);
        final int containerSize = iconSize + touchExpand * 2;

        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER);
        container.addView(iconImage, iconParams);

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(containerSize, containerSize);

        containerParams.leftMargin = dpToPx(8) - touchExpand * 2;
        containerParams.bottomMargin = containerParams.topMargin = -dpToPx(LEFT_ICON_SPACING_DP);
        container.setLayoutParams(containerParams);
        return container;
    }

    /**
     * Re-applies the subscribe and feature gate rules. If nothing was recorded yet, or an empty
     * list was recorded, DEFAULT_ICON_LIST is shown. Otherwise a copy is passed, because
     * showLeftIcons clears currentLeftIcons before reading its argument and would otherwise end up
     * with an empty list.
     */
    private void refreshFeatureGateState() {
        if (currentLeftIcons.isEmpty()) {
            showLeftIcons(DEFAULT_ICON_LIST);
            return;
        }
        showLeftIcons(new ArrayList<>(currentLeftIcons));
    }

    @Override
    public void showError(String message) {
        // The user sees a fixed string resource; the message is only written to the log.
        Toast.makeText(getContext(), R.string.contacts_load_failed, Toast.LENGTH_SHORT).show();
        XLog.tag(TAG).w("load data failed: %s", message);
    }

    @Override
    public void showPopupBubble() {
        // Toggles the contacts dialog anchored to the contacts area. Nothing happens when no
        // Activity can be found from the context or that Activity is finishing.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (contactsDialog == null) {
                contactsDialog = new HomeContactsDialog(activity, connectAreaContainer);
                contactsDialog.setActivityResultLauncher(pageLauncher);
            }
            if (contactsDialog.isShowing()) {
                contactsDialog.dismiss();
            } else {
                contactsDialog.show();
            }
        }
    }

    @Override
    public void hidePopupBubble() {
        // Dismisses whichever of the popup window and the contacts dialog is showing; does nothing
        // when neither exists.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (contactsDialog != null && contactsDialog.isShowing()) {
            contactsDialog.dismiss();
        }
    }

    @Override
    public void showLoading(boolean show) {
    }

    /**
     * 设置头像点击开关，关闭时阻止点击到头像。
     */
    @Override
    public void setAvatarClickEnabled(boolean enabled) {
        // The flag is recorded so that regaining window focus can undo a disable.
        avatarClickEnabled = enabled;
        if (avatarContainer != null) {
            avatarContainer.setEnabled(enabled);
            avatarContainer.setClickable(enabled);
        }
        if (avatarImage != null) {
            avatarImage.setEnabled(enabled);
            // 点击事件统一由 avatarContainer 处理（含节流），图片侧不单独响应
            avatarImage.setClickable(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Turns the avatar back on when the window regains focus, but only if it was turned off.
        if (hasWindowFocus && !avatarClickEnabled) {
            setAvatarClickEnabled(true);
        }
    }

    /**
     * Clearing the listener matters because the listener stays on the view's shared animator;
     * otherwise a listener left by an animated hide would set the view GONE when this fade-in
     * ends.
     */
    public void show(boolean animate) {
        if (animate) {
            // 淡入显示
            setVisibility(VISIBLE);
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).setListener(null).start();
        } else {
            // The listener is removed before cancel, because cancelling a running animated hide
            // would otherwise run its end callback and set the view GONE right after it is made
            // visible.
            animate().setListener(null).cancel();
            setVisibility(VISIBLE);
            setAlpha(1f);
        }
    }

    public void hide(boolean animate) {
        if (animate) {
            // 淡出后隐藏
            animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                }
            }).start();
        } else {
            // Alpha is reset to 1 so a later visibility change without show() does not leave the
            // bar invisible.
            setVisibility(GONE);
            setAlpha(1f);
        }
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Does nothing after destroy, because destroy sets presenter to null.
        if (presenter != null) {
            presenter.refreshData();
        }
    }

    public void refreshMembershipLevel() {
        if (presenter != null) {
            presenter.refreshMembershipLevel();
        }
    }

    /**
     * 获取Presenter（用于外部控制）
     */
    public FloatBarContract.Presenter getPresenter() {
        // Returns null once destroy has run.
        return presenter;
    }

    // ========== PageAttachFeature.Attachable ==========

    @Override
    public View getAttachView() {
        // The bar attaches itself.
        return this;
    }

    @Override
    public void setFeatureVisible(boolean visible, boolean animate) {
        // Maps the attach feature's visibility onto the fade or instant show and hide.
        if (visible) {
            show(animate);
        } else {
            hide(animate);
        }
    }

    @Override
    public boolean isFeatureVisible() {
        // During an animated hide this still returns true until the fade ends and the view becomes
        // GONE.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onDetach() {
        // Detaching from the page feature fully tears the bar down.
        destroy();
    }

    /**
     * 销毁
     */
    public void destroy() {
        // Popups are dismissed before the presenter is destroyed. Nulling the presenter turns
        // refresh and refreshMembershipLevel into no-ops.
        hidePopupBubble();
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
        if (barRefreshEventResolver != null) {
            barRefreshEventResolver.unregister();
        }
        if (featureGateRefreshEventResolver != null) {
            featureGateRefreshEventResolver.unregister();
        }
    }

    // 工具方法
    private int dpToPx(int dp) {
        // Converts with DensityUtil rather than this view's own resources.
        return DensityUtil.dpToPx(dp);
    }

    @Override
    public Activity getActivity() {
        // May return null; showPopupBubble checks for that before building the dialog.
        return UIUtil.getActivity(getContext());
    }

    @Override
    public void setActivityResultLauncher(ActivityResultLauncher<Intent> launcher) {
        // Stored for a dialog created later and passed straight to one that already exists.
        this.pageLauncher = launcher;
        if (contactsDialog != null) {
            contactsDialog.setActivityResultLauncher(launcher);
        }
    }

    @Override
    public ActivityResultLauncher<Intent> getActivityResultLauncher() {
        return pageLauncher;
    }

    @Override
    public boolean onFlutterActivityResult(Map<String, Object> data) {
        // Returns false when the contacts dialog was never created; otherwise it returns the
        // dialog's answer.
        return contactsDialog != null && contactsDialog.onFlutterActivityResult(data);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the popups are dismissed here; the presenter and the event resolvers stay
        // registered until destroy.
        hidePopupBubble();
    }
}
