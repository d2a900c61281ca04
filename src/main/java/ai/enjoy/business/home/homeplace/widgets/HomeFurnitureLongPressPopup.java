/*
 * Shows a bubble menu for a long-pressed furniture cell in a room. The static entry point looks up
 * the goods linked to the cell's items id and, once the reply reaches the main thread, builds an
 * instance that opens a full-screen PopupWindow with the menu hanging below the cell's middle. Two
 * static fields are shared. A request serial lets a newer press or invalidatePendingAndDismiss
 * discard older replies, and currentPopup keeps at most one menu open. The menu lists the goods
 * title, an optional buy row priced with a coin icon, and cancel. Choosing buy sends a one-unit
 * purchase and reports the result with a toast or an in-app notification.
 */
package ai.enjoy.business.home.homeplace.widgets;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.business.notification.handler.InAppNotificationManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.cultivation.BuyItemsGoodsReqVO;
import ai.enjoy.net.api.cultivation.ItemsGoodsBasicVO;
import ai.enjoy.net.api.cultivation.LocationAreaItems2VO;
import ai.enjoy.net.api.cultivation.UserItemsApiService;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.ScalableContentView;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 家具格子长按气泡菜单。
 */
public final class HomeFurnitureLongPressPopup {

    public static void onFurnitureLongPress(Activity activity, RoomView roomView, FurnitureCellView cell) {
        // Presses are ignored while the room is in decoration mode or the activity is going away.
        if (activity.isFinishing() || activity.isDestroyed() || roomView.isInDecoration()) return;
        LocationAreaItems2VO itemData = cell.getItemData();
        // A null, zero or negative items id has nothing to look up, so no request is sent.
        if (itemData == null || itemData.getItemsId() == null || itemData.getItemsId() <= 0) return;

        // Any menu already open closes before the lookup, so a menu for the previous cell is not
        // left up while the new goods load.
        dismiss();

        // Each press takes a fresh serial, and a reply only opens a menu if its serial still
        // equals goodsDetailRequestSerial. After two quick presses that take serials 4 and 5, the
        // reply for 4 is dropped.
        final long requestSerial = ++goodsDetailRequestSerial;
        final long boundItemsId = itemData.getItemsId();
        // Weak references let the room and cell be collected while the request is in flight; both
        // are checked again before use.
        final WeakReference<RoomView> roomViewRef = new WeakReference<>(roomView);
        final WeakReference<FurnitureCellView> cellRef = new WeakReference<>(cell);

        RetrofitAPIManager.getInstance()
                .provideClientApi(UserItemsApiService.class)
                .listGoodsByItems(String.valueOf(boundItemsId))
                .enqueue(new CommonCallback<BaseResponse<List<ItemsGoodsBasicVO>>, List<ItemsGoodsBasicVO>>(new DataCallback<List<ItemsGoodsBasicVO>>() {
                    @Override
                    public void onSuccess(List<ItemsGoodsBasicVO> data) {
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }
                }) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<ItemsGoodsBasicVO>>> call, Response<BaseResponse<List<ItemsGoodsBasicVO>>> response, List<ItemsGoodsBasicVO> data) {
                        // The handler touches views and the shared static fields, so it runs on
                        // the main thread.
                        ThreadUtil.runOnMainThread(() -> {
                            // Rejects the reply unless it is still the latest one and the room,
                            // cell, activity and bound item all still match the press.
                            if (!isGoodsDetailResponseValid(requestSerial, roomViewRef, cellRef, boundItemsId)) {
                                return;
                            }
                            // Only the first goods entry is used; an empty list opens no menu.
                            ItemsGoodsBasicVO goods = data.isEmpty() ? null : data.get(0);
                            if (goods == null) return;

                            RoomView currentRoom = roomViewRef.get();
                            FurnitureCellView currentCell = cellRef.get();
                            if (currentRoom == null || currentCell == null) return;

                            // The activity captured at press time is passed on, and show() checks
                            // again that it is alive.
                            new HomeFurnitureLongPressPopup(activity, currentCell, goods).show();
                        });
                    }
                });
    }

    /**
     * Closing through the current instance also clears currentPopup; with nothing open this does
     * nothing.
     */
    public static void dismiss() {
        if (currentPopup != null) {
            currentPopup.dismissInternal();
            currentPopup = null;
        }
    }

    /**
     * Bumping the serial first makes any lookup still in flight fail its serial check, so it
     * cannot reopen a menu after this call.
     */
    public static void invalidatePendingAndDismiss() {
        goodsDetailRequestSerial++;
        dismiss();
    }

    /**
     * The cell must still hold the pressed items id. A cell rebound from item 7 to item 9 while
     * the request ran rejects the reply for 7.
     */
    private static boolean isGoodsDetailResponseValid(long requestSerial, WeakReference<RoomView> roomViewRef, WeakReference<FurnitureCellView> cellRef, long boundItemsId) {
        if (requestSerial != goodsDetailRequestSerial) return false;
        RoomView currentRoom = roomViewRef.get();
        FurnitureCellView currentCell = cellRef.get();
        if (currentRoom == null || currentCell == null || currentRoom.isInDecoration()) return false;
        Activity activity = UIUtil.getActivity(currentCell.getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return false;
        LocationAreaItems2VO itemData = currentCell.getItemData();
        // The null check must come before the comparison, because comparing with the primitive
        // boundItemsId unboxes the Long.
        return itemData != null && itemData.getItemsId() != null && itemData.getItemsId() == boundItemsId;
    }

    /**
     * Sizes in dp, converted to pixels in buildContentView and buildItemView.
     */
    private static final int MENU_WIDTH_DP = 150;
    private static final int ITEM_HEIGHT_DP = 44;
    private static final int MIN_MENU_HEIGHT_DP = 60;
    private static final int TIP_WIDTH_DP = 56;
    private static final int TIP_HEIGHT_DP = 13;
    private static final int TITLE_BOLD_COLOR = 0xFF512E11;
    private static final int FURNITURE_TEXT_COLOR = 0xFF4D2109;
    private static final int DIVIDER_COLOR = 0x33000000;
    /**
     * The one popup on screen, or null; it is set in show() and cleared by dismiss() and
     * dismissInternal().
     */
    private static HomeFurnitureLongPressPopup currentPopup;
    /**
     * Raised by every long press and by invalidatePendingAndDismiss; compared in
     * isGoodsDetailResponseValid.
     */
    private static long goodsDetailRequestSerial;

    private final Activity activity;
    private final FurnitureCellView furnitureCellView;
    private final ItemsGoodsBasicVO goods;
    /**
     * Built once in the constructor, in the order title, buy, cancel.
     */
    private final List<MenuItem> menuItems;
    /**
     * Null until show() and again after dismissInternal().
     */
    private PopupWindow popupWindow;

    private enum Action {TITLE, BUY, CANCEL}

    /**
     * When titleWithImage is non-null, it is shown instead of title; cancel selects the gray
     * regular style.
     */
    private static final class MenuItem {
        private final Action action;
        private final String title;
        private final CharSequence titleWithImage;
        private final boolean cancel;

        private MenuItem(Action action, String title, CharSequence titleWithImage, boolean cancel) {
            this.action = action;
            this.title = title;
            this.titleWithImage = titleWithImage;
            this.cancel = cancel;
        }
    }

    private HomeFurnitureLongPressPopup(Activity activity, FurnitureCellView furnitureCellView, ItemsGoodsBasicVO goods) {
        this.activity = activity;
        this.furnitureCellView = furnitureCellView;
        this.goods = goods;
        this.menuItems = buildMenuItems(activity, goods);
    }

    private void show() {
        if (activity.isFinishing() || activity.isDestroyed() || menuItems.isEmpty()) return;
        // Closes any other popup before registering this one, so only one menu is tracked at a
        // time.
        dismiss();
        currentPopup = this;

        // A focusable, full-screen window lets the transparent root catch taps outside the menu,
        // which close it. With clipping off, the window may extend past the screen bounds.
        popupWindow = new PopupWindow(buildContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setClippingEnabled(false);
        // Placing the window at 0,0 of the decor view makes root coordinates equal to the
        // decor-view coordinates that resolveAnchorRect returns.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    private View buildContentView() {
        int menuWidth = DensityUtil.dpToPx(MENU_WIDTH_DP);
        // Three rows give 3 × 44 = 132dp. A lone cancel row gives 44dp, which is raised to the
        // 60dp minimum.
        int menuHeight = Math.max(DensityUtil.dpToPx(MIN_MENU_HEIGHT_DP), DensityUtil.dpToPx(menuItems.size() * ITEM_HEIGHT_DP));
        int tipWidth = DensityUtil.dpToPx(TIP_WIDTH_DP);
        int tipHeight = DensityUtil.dpToPx(TIP_HEIGHT_DP);

        View decorView = activity.getWindow().getDecorView();
        FrameLayout root = new FrameLayout(activity);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A tap on any empty part of the full-screen root closes the menu.
        root.setOnClickListener(v -> dismissInternal());

        Rect anchorRect = resolveAnchorRect(furnitureCellView, decorView);
        // Centres the 150dp menu on the anchor: an anchor centred at x puts the menu's left edge
        // at x minus 75dp in pixels. The value is not clamped to the screen.
        int popupLeft = anchorRect.centerX() - menuWidth / 2;
        int anchorCenterY = anchorRect.top + anchorRect.height() / 2;

        ImageView tip = new ImageView(activity);
        tip.setImageResource(R.drawable.long_press_tip_image);
        tip.setAlpha(0.8f);
        FrameLayout.LayoutParams tipLp = new FrameLayout.LayoutParams(tipWidth, tipHeight);
        // Centres the tip over the menu, (150 − 56) / 2 = 47dp from its left edge, with the tip's
        // bottom at the anchor's vertical middle.
        tipLp.leftMargin = popupLeft + (menuWidth - tipWidth) / 2;
        tipLp.topMargin = anchorCenterY - tipHeight;
        root.addView(tip, tipLp);

        LinearLayout menuView = new LinearLayout(activity);
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.setBackgroundResource(R.drawable.bg_white_t80_round_24);
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(menuWidth, menuHeight);
        contentLp.leftMargin = popupLeft;
        // The menu's top sits at the anchor's vertical middle, just under the tip.
        contentLp.topMargin = anchorCenterY;
        root.addView(menuView, contentLp);

        // These empty listeners consume taps on the tip and menu, so the taps do not reach the
        // root and close the popup.
        tip.setOnClickListener(v -> {
        });
        menuView.setOnClickListener(v -> {
        });

        // A 1px divider goes between consecutive rows but not after the last one; the first row
        // gets title styling.
        for (int i = 0; i < menuItems.size(); i++) {
            menuView.addView(buildItemView(menuItems.get(i), i == 0));
            if (i < menuItems.size() - 1) {
                View divider = new View(activity);
                divider.setBackgroundColor(DIVIDER_COLOR);
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                menuView.addView(divider);
            }
        }

        // The pivot at the top centre makes the menu grow downward from the tip, scaling from 0.2
        // to 1 and fading in over 250ms while the tip fades to 0.8.
        menuView.setPivotX(menuWidth / 2f);
        menuView.setPivotY(0f);
        menuView.setScaleX(0.2f);
        menuView.setScaleY(0.2f);
        menuView.setAlpha(0f);
        tip.setAlpha(0f);
        menuView.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(250L).start();
        tip.animate().alpha(0.8f).setDuration(250L).start();
        return root;
    }

    /**
     * Every row is 44dp high with 16sp text. Cancel is gray and regular, the first row is bold in
     * the title colour, buy is bold, and others are regular.
     */
    private View buildItemView(MenuItem item, boolean title) {
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(ITEM_HEIGHT_DP)));
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.TRANSPARENT);
        if (item.titleWithImage != null) {
            textView.setText(item.titleWithImage);
        } else {
            textView.setText(item.title);
        }
        if (item.cancel) {
            textView.setTextColor(ContextCompat.getColor(activity, R.color.gray_600));
            textView.setTypeface(Typeface.DEFAULT);
        } else if (title || item.action == Action.BUY) {
            textView.setTextColor(title ? TITLE_BOLD_COLOR : FURNITURE_TEXT_COLOR);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textView.setTextColor(FURNITURE_TEXT_COLOR);
            textView.setTypeface(Typeface.DEFAULT);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setOnClickListener(v -> {
            // Any row closes the menu before acting; only the buy row goes on to purchase.
            dismissInternal();
            if (item.action == Action.BUY) {
                purchase();
            }
        });
        return textView;
    }

    /**
     * Buys one unit of the goods under a loading overlay, which both callbacks hide again.
     */
    private void purchase() {
        Long itemsGoodsId = goods.getItemsGoodsId();
        // A missing or non-positive goods id, or a dying activity, ends the call without any
        // request or feedback.
        if (itemsGoodsId == null || itemsGoodsId <= 0 || activity.isFinishing() || activity.isDestroyed()) return;

        GlobalLoadingHelper.showLoading(activity, true);
        BuyItemsGoodsReqVO reqVO = new BuyItemsGoodsReqVO();
        reqVO.setItemsGoodsId(itemsGoodsId);
        reqVO.setQuantity(1);

        RetrofitAPIManager.getInstance()
                .provideClientApi(UserItemsApiService.class)
                .buyItemGoods(reqVO)
                .enqueue(new CommonCallback<BaseResponse<Long>, Long>(new DataCallback<Long>() {
                    @Override
                    public void onSuccess(Long data) {
                    }

                    @Override
                    public void onError(int code, String msg) {
                        GlobalLoadingHelper.hideLoading();
                        // The error message is toasted only while the activity is alive.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            EToast.showCustom(activity, msg, Toast.LENGTH_SHORT);
                        }
                    }
                }) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Long>> call, Response<BaseResponse<Long>> response, Long data) {
                        GlobalLoadingHelper.hideLoading();
                        if (activity.isFinishing() || activity.isDestroyed()) return;
                        InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(activity.getString(R.string.hp_furniture_bought_placed_in_inventory));
                        payload.style = InAppNotificationManager.Style.SUCCESS;
                        // Tapping the success notification opens the inventory page at this route.
                        payload.onClick = () -> RouterNav.launchFlutterActivity(activity, "/flutter/inventory", null);
                        InAppNotificationManager.show(payload);
                    }
                });
    }

    private void dismissInternal() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // Clears the shared field only if it still points here, so closing an older popup cannot
        // drop a newer one.
        if (currentPopup == this) {
            currentPopup = null;
        }
    }

    /**
     * With no title, the menu has only cancel. A titled goods with no unit price gives title and
     * cancel, and with a price it gives title, buy and cancel.
     */
    private static List<MenuItem> buildMenuItems(Activity activity, ItemsGoodsBasicVO goods) {
        List<MenuItem> items = new ArrayList<>();
        String title = goods.getTitle();
        if (title == null || title.isEmpty()) {
            items.add(new MenuItem(Action.CANCEL, activity.getString(R.string.cancel), null, true));
            return items;
        }

        items.add(new MenuItem(Action.TITLE, title, null, false));
        Integer unitPrice = goods.getUnitPrice();
        if (unitPrice != null) {
            items.add(new MenuItem(Action.BUY, activity.getString(R.string.list_item_buy), makeBuyCountText(activity, unitPrice), false));
        }
        items.add(new MenuItem(Action.CANCEL, activity.getString(R.string.cancel), null, true));
        return items;
    }

    private static CharSequence makeBuyCountText(Activity activity, int unitPrice) {
        // For a price of 30, the result reads as the buy label, then "(30 ", then the coin icon,
        // then ")".
        SpannableStringBuilder sb = new SpannableStringBuilder(activity.getString(R.string.list_item_buy) + "(");
        sb.append(String.valueOf(unitPrice));
        sb.append(' ');
        Drawable coinDrawable = ContextCompat.getDrawable(activity, R.drawable.icon_coin);
        if (coinDrawable != null) {
            int size = DensityUtil.dpToPx(16);
            coinDrawable.setBounds(0, 0, size, size);
            // This extra space is the character the 16dp coin ImageSpan draws over. Without the
            // drawable, the text stays "(30 )".
            sb.append(' ');
            sb.setSpan(new ImageSpan(coinDrawable, DynamicDrawableSpan.ALIGN_CENTER), sb.length() - 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        sb.append(')');
        return sb;
    }

    /**
     * Returns the anchor's bounds in the root's coordinates. When the parent is a
     * ScalableContentView that reports success, its transformed rect is used.
     */
    private static Rect resolveAnchorRect(View anchor, View root) {
        Rect rect = new Rect();
        ViewParent parent = anchor.getParent();
        if (parent instanceof ScalableContentView && ((ScalableContentView) parent).getChildTransformedRectRelativeTo(anchor, root, rect)) {
            return rect;
        }
        int[] anchorLoc = new int[2];
        int[] rootLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        root.getLocationOnScreen(rootLoc);
        // Otherwise the screen positions are subtracted. An anchor at (300, 900) inside a root at
        // (0, 60) with size 100×80 gives left 300, top 840, right 400 and bottom 920.
        rect.set(anchorLoc[0] - rootLoc[0], anchorLoc[1] - rootLoc[1], anchorLoc[0] - rootLoc[0] + anchor.getWidth(), anchorLoc[1] - rootLoc[1] + anchor.getHeight());
        return rect;
    }
}
