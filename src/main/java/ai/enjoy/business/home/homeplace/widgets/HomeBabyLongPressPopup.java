/*
 * Shows a full-screen overlay menu when a baby pet cell is long-pressed. The overlay has a tip
 * image and a three-row menu, both hung from the cell's vertical center. onBabyLongPress checks
 * the activity, decoration mode and pet id, then show builds the overlay and presents it in a
 * PopupWindow over the decor view. The static currentPopup slot holds the open instance, so
 * opening a new menu or calling dismiss closes the previous one. Tapping a row closes the menu and
 * then opens the Flutter profile page or an input sheet; a confirmed name is sent to the backend,
 * written into the cell and posted as a room update event.
 */
package ai.enjoy.business.home.homeplace.widgets;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.event.PetRoomAddInOrUpdateEventResolver;
import ai.enjoy.business.home.homeplace.pet.widgets.PetInteractModel;
import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetCellView;
import ai.enjoy.net.api.cultivation.PetUpdateReqVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.user.CompanionTypeEnum;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.FloatingInputSheet;
import ai.enjoy.widgets.ScalableContentView;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宝宝（小精灵）长按菜单。
 * <ul>
 *   <li>宝宝替身：查看资料 / 编辑小名 / 取消</li>
 * </ul>
 */
public final class HomeBabyLongPressPopup {

    /**
     * Actions a row can trigger; CANCEL does nothing beyond the dismissal that every row's click
     * handler already performs.
     */
    private enum Action {
        VIEW_PROFILE, EDIT_NAME, CANCEL
    }

    /**
     * The menu is centered horizontally on the cell's center, so half of this width (75dp) falls
     * on each side of it.
     */
    private static final int MENU_WIDTH_DP = 150;
    /** 单项高度 dp */
    private static final int ITEM_HEIGHT_DP = 44;

    /** 提示条高度 dp */
    private static final int TIP_HEIGHT_DP = 13;
    /** 提示条宽度 dp */
    private static final int TIP_WIDTH_DP = 56;

    /**
     * Floor for the menu height; three items give 3 * 44 = 132dp, which already exceeds it.
     */
    private static final int MIN_MENU_HEIGHT_DP = 60;

    /** 普通行文字色 */
    private static final int TEXT_COLOR = 0xFF4D2109;
    /** 标题加粗色 */
    private static final int TITLE_BOLD_COLOR = 0xFF512E11;
    /** 分割线色 */
    private static final int DIVIDER_COLOR = 0x33000000;

    /**
     * Shared slot for the open menu, set in show and cleared by dismiss and dismissInternal, so
     * one static call can close whatever menu is open.
     */
    private static HomeBabyLongPressPopup currentPopup;

    private final Activity activity;
    private final RoomView roomView;
    private final PetCellView petCellView;
    private final PetVO pet;
    /**
     * Built once in the constructor from string resources, in the fixed order profile, edit name,
     * cancel.
     */
    private final List<MenuItem> menuItems;

    /**
     * Null until show creates it and reset to null by dismissInternal, so dismissing twice does
     * nothing the second time.
     */
    private PopupWindow popupWindow;

    private HomeBabyLongPressPopup(Activity activity, RoomView roomView,
                                    PetCellView petCellView, PetVO pet) {
        this.activity = activity;
        this.roomView = roomView;
        this.petCellView = petCellView;
        this.pet = pet;
        this.menuItems = buildMenuItems(activity);
    }

    /**
     * Returns silently while the activity is finishing or destroyed, while the room is in
     * decoration mode, or when the cell has no pet or pet id; otherwise it closes any open menu
     * before showing a new one.
     */
    public static void onBabyLongPress(Activity activity, RoomView roomView,
                                        PetCellView petCellView) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (roomView.isInDecoration()) return;
        PetVO pet = petCellView.getData();
        if (pet == null || pet.getPetId() == null) return;
        dismiss();
        new HomeBabyLongPressPopup(activity, roomView, petCellView, pet).show();
    }

    /** 关掉当前可能正开着的宝宝菜单 */
    public static void dismiss() {
        if (currentPopup != null) {
            currentPopup.dismissInternal();
            currentPopup = null;
        }
    }

    /**
     * Only delegates to dismiss.
     */
    public static void invalidatePendingAndDismiss() {
        dismiss();
    }

    private void show() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (menuItems.isEmpty()) return;
        // dismiss runs before currentPopup is set, so it closes another open instance and not this
        // one.
        dismiss();
        currentPopup = this;

        View content = buildContentView();
        // The window fills the screen and is focusable, so the overlay itself receives every tap
        // outside the menu; the transparent background keeps the room visible beneath it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clipping is off so the window may extend beyond the screen bounds, letting overlay
        // coordinates match the decor view's.
        popupWindow.setClippingEnabled(false);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.NO_GRAVITY, 0, 0);
    }

    /** 构建覆盖屏幕的内容 view，提示条居中 + 菜单在下方居中 */
    private View buildContentView() {
        int menuW = DensityUtil.dpToPx(MENU_WIDTH_DP);
        // With three items this is max(60dp, 132dp), so 132dp converted to pixels.
        int menuH = Math.max(DensityUtil.dpToPx(MIN_MENU_HEIGHT_DP),
                DensityUtil.dpToPx(ITEM_HEIGHT_DP * menuItems.size()));
        int tipW = DensityUtil.dpToPx(TIP_WIDTH_DP);
        int tipH = DensityUtil.dpToPx(TIP_HEIGHT_DP);

        View root = activity.getWindow().getDecorView();
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A tap anywhere on the overlay outside the menu or tip closes the popup without running
        // an action.
        overlay.setOnClickListener(v -> dismissInternal());

        Rect anchorRect = resolveAnchorRect(petCellView, root);
        int anchorCx = anchorRect.centerX();
        // Both views hang from this point: the tip sits just above it and the menu's top edge
        // starts exactly on it. Example: anchor top 400 and height 200 give anchorCy 500, tip
        // topMargin 500 - tipH, menu topMargin 500.
        int anchorCy = anchorRect.top + anchorRect.height() / 2;
        // Example at density 3: anchor center x 540 and menu width 450px give menuLeft 315.
        int menuLeft = anchorCx - menuW / 2;
        int menuTop = anchorCy;

        // ===== 提示条 image（只在 menu 顶部上方） =====
        ImageView tipView = new ImageView(activity);
        tipView.setImageResource(R.drawable.long_press_tip_image);
        tipView.setAlpha(0.8f);
        FrameLayout.LayoutParams tipLp = new FrameLayout.LayoutParams(tipW, tipH);
        // Centers the tip over the menu: with menuW 450 and tipW 168 at density 3, the tip starts
        // (450 - 168) / 2 = 141px right of menuLeft.
        tipLp.leftMargin = menuLeft + (menuW - tipW) / 2;
        tipLp.topMargin = anchorCy - tipH;
        overlay.addView(tipView, tipLp);

        // ===== Menu =====
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundResource(R.drawable.bg_white_t80_round_24);
        FrameLayout.LayoutParams menuLp = new FrameLayout.LayoutParams(menuW, menuH);
        menuLp.leftMargin = menuLeft;
        menuLp.topMargin = menuTop;
        overlay.addView(menu, menuLp);

        // 阻止点击 menu / image 穿透到 overlay
        tipView.setOnClickListener(v -> { /* consume */ });
        menu.setOnClickListener(v -> { /* consume */ });

        // 添加菜单项 + 分割线
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem item = menuItems.get(i);
            View row = buildItemView(item, i == 0);
            menu.addView(row);
            // Dividers go only between rows, so n items get n - 1 one-pixel lines.
            if (i < menuItems.size() - 1) {
                View divider = new View(activity);
                divider.setBackgroundColor(DIVIDER_COLOR);
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
                menu.addView(divider);
            }
        }

        // 入场动画：以顶部中点为轴缩放展开 + 淡入
        menu.setPivotX(menuW / 2f);
        menu.setPivotY(0f);
        menu.setScaleX(0.2f);
        menu.setScaleY(0.2f);
        menu.setAlpha(0f);
        // Overrides the 0.8 alpha set above so the tip starts invisible and fades back to 0.8
        // alongside the menu.
        tipView.setAlpha(0f);
        menu.animate()
                .scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(250)
                .start();
        tipView.animate()
                .alpha(0.8f)
                .setDuration(250)
                .start();
        return overlay;
    }

    private View buildItemView(MenuItem item, boolean isFirst) {
        TextView tv = new TextView(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(ITEM_HEIGHT_DP));
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        tv.setText(item.title);
        tv.setBackgroundColor(Color.TRANSPARENT);

        // The cancel row uses weight 400, gray 600 and 16sp; the other rows use weight 600, gray
        // 950 and 14sp.
        if (item.cancel) {
            // 取消：灰色 .text + 400
            UIUtil.applyRobotoTypefaceWithWeight(activity, tv, 400);
            tv.setTextColor(ContextCompat.getColor(activity, R.color.gray_600));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            // 查看资料（首项）+ 编辑小名：深色 .text + 600
            UIUtil.applyRobotoTypefaceWithWeight(activity, tv, 600);
            tv.setTextColor(ContextCompat.getColor(activity, R.color.gray_950));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // The popup closes before the action runs, so the profile page or input sheet opens
        // without the menu still on top.
        tv.setOnClickListener(v -> {
            dismissInternal();
            handleAction(item.action);
        });
        return tv;
    }

    private void handleAction(Action action) {
        switch (action) {
            case VIEW_PROFILE:
                openProfile();
                break;
            case EDIT_NAME:
                showEditNameSheet();
                break;
            case CANCEL:
            default:
                break;
        }
    }

    /** 打开宝宝资料页 */
    private void openProfile() {
        Long petId = pet.getPetId();
        // The id is read again from the shared pet object, so it is checked again here.
        if (petId == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("characterId", String.valueOf(petId));
        CompanionTypeEnum type = pet.getCompanionType();
        // Falls back to BABY when the pet has no companion type; the id goes to the route as a
        // string.
        params.put("companionType", (type != null ? type : CompanionTypeEnum.BABY).name());
        RouterNav.launchFlutterActivity(activity, "/flutter/profile", params);
    }

    /** 编辑小名（复用 FloatingInputSheet） */
    private void showEditNameSheet() {
        // Prefills the current given name, or an empty string when there is none; cancelling the
        // sheet does nothing.
        FloatingInputSheet.show(activity,
                activity.getString(R.string.pet_name_edit_hint),
                pet.getGivenName() != null ? pet.getGivenName() : "",
                200, false, new FloatingInputSheet.OnInputListener() {
                    @Override
                    public void onConfirm(String input) {
                        updateBabyName(input);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** 修改宝宝小名：调后端、刷新 PetCellView、发送事件 */
    private void updateBabyName(String input) {
        // Null, empty or whitespace-only input shows a toast and sends nothing; otherwise the
        // trimmed text becomes the new name.
        String trimmed = input == null ? "" : input.trim();
        if (trimmed.isEmpty()) {
            EToast.showCustom(activity,
                    activity.getString(R.string.alert_fill_out_all), 0);
            return;
        }
        if (pet.getPetId() == null) return;

        // Loading is shown before the request and hidden first in both callbacks, before the
        // activity check, so it is cleared even if the activity has gone.
        GlobalLoadingHelper.showLoading(activity, true);
        PetUpdateReqVO req = new PetUpdateReqVO();
        req.setPetId(pet.getPetId());
        req.setGivenName(trimmed);
        new PetInteractModel().updatePet(req, new DataCallback<PetVO>() {
            @Override
            public void onSuccess(PetVO data) {
                GlobalLoadingHelper.hideLoading();
                if (activity.isFinishing() || activity.isDestroyed()) return;
                // Reuses the local pet when the server returns no body; the trimmed name is
                // written into both objects either way, so the cell and this menu's pet agree even
                // if the response lacks it.
                PetVO updated = data != null ? data : pet;
                updated.setGivenName(trimmed);
                pet.setGivenName(trimmed);
                // Redraws the cell at its current position with the updated pet.
                petCellView.setPetInfo(petCellView.getPetPosition(), updated);
                Long houseId = roomView.getHouseId();
                // The update event is posted only when the room has a house id.
                if (houseId != null) {
                    PetRoomAddInOrUpdateEventResolver.post(updated, houseId);
                }
            }

            @Override
            public void onError(int code, String msg) {
                GlobalLoadingHelper.hideLoading();
                if (activity.isFinishing() || activity.isDestroyed()) return;
                // Shows the server's error message as a toast.
                EToast.showCustom(activity, msg, 0);
            }
        });
    }

    /**
     * Clears currentPopup only while it still points at this instance, so an older menu closing
     * late cannot clear a newer one.
     */
    private void dismissInternal() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (currentPopup == this) {
            currentPopup = null;
        }
    }

    // ---------- 菜单项数据 ----------

    private static final class MenuItem {
        final Action action;
        final String title;
        /**
         * Selects the gray cancel style in buildItemView; it is separate from the action.
         */
        final boolean cancel;

        MenuItem(Action action, String title, boolean cancel) {
            this.action = action;
            this.title = title;
            this.cancel = cancel;
        }
    }

    /**
     * Three rows whose titles come from string resources; only the last is flagged as cancel.
     */
    private static List<MenuItem> buildMenuItems(Activity activity) {
        List<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem(Action.VIEW_PROFILE,
                activity.getString(R.string.list_item_view_profile), false));
        list.add(new MenuItem(Action.EDIT_NAME,
                activity.getString(R.string.list_item_edit_name), false));
        list.add(new MenuItem(Action.CANCEL,
                activity.getString(R.string.cancel), true));
        return list;
    }

    /**
     * 把宝宝格子从 ScalableContentView 坐标系投影到 decorView 坐标系。
     */
    private static Rect resolveAnchorRect(View anchor, View root) {
        // Prefers the ScalableContentView's transformed rect, which includes its scaling, when the
        // cell is its direct child and that call succeeds.
        Rect result = new Rect();
        ViewParent parent = anchor.getParent();
        if (parent instanceof ScalableContentView) {
            ScalableContentView scm = (ScalableContentView) parent;
            if (scm.getChildTransformedRectRelativeTo(anchor, root, result)) {
                return result;
            }
        }
        int[] loc = new int[2];
        int[] rootLoc = new int[2];
        anchor.getLocationOnScreen(loc);
        root.getLocationOnScreen(rootLoc);
        // The fallback subtracts the root's screen position from the cell's and uses the unscaled
        // size: cell at (100, 700) with root at (0, 0) gives 100, 700, 100 + width, 700 + height.
        int rawLeft = loc[0] - rootLoc[0];
        int rawTop = loc[1] - rootLoc[1];
        result.set(rawLeft, rawTop, rawLeft + anchor.getWidth(), rawTop + anchor.getHeight());
        return result;
    }
}
