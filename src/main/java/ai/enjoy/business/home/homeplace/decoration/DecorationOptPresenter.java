/*
 * Drives the decoration panel: it builds the category strip from the configured furniture slots of
 * the active room, keeps the selected category and the focused furniture slot in step, and runs
 * buy, place, remove and wallpaper requests through DecorationOptModel against the focused slot.
 * attach must come first; the view-driven methods do nothing while no view is attached. The
 * furniture and wallpaper actions also need a HouseInfoProvider for the room ids. Each request
 * shows the global loading overlay before it starts, and both the success and error paths hide it.
 * The network callbacks re-check the view because detach can clear it while a request is still in
 * flight.
 */
package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData;
import ai.enjoy.business.chat.widget.tabgrid.ChatTabGridView;
import ai.enjoy.business.home.homeplace.HomeConfigManager;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.home.homeplace.room.RoomType;
import ai.enjoy.business.home.homeplace.vo.FurniturePosition;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.net.api.location.BuyFurnitureReqVO;
import ai.enjoy.net.api.location.RemoveFurnitureReqVO;
import ai.enjoy.net.api.location.ReplaceFurnitureReqVO;
import ai.enjoy.net.api.location.SwitchWallpaperReqVO;
import ai.enjoy.net.api.location.WallpaperVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.content.Context;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description: 家装入口显示时的操作
 */
public class DecorationOptPresenter implements DecorationOptContract.Presenter {

    private static final String TAG = "DecorationOptPresenter";
    /**
     * Created eagerly together with the presenter; every network action goes through this
     * instance.
     */
    public DecorationOptModel model = new DecorationOptModel();
    /**
     * Null before attach and after detach; every callback tests it before touching the UI.
     */
    private DecorationOptContract.View view;
    /**
     * Supplies the room id and the user location id. The furniture and wallpaper actions return
     * early while it is unset.
     */
    private HouseInfoProvider houseInfoProvider;

    /**
     * Outer listener, told about a category change only after this presenter has moved the
     * furniture focus.
     */
    private DecorationOptContract.OnCategoryFocusListener focusListener;

    public DecorationOptPresenter() {

    }

    /**
     * Forwards only while a view is attached; a house view bound before attach is not kept.
     */
    public void bind(HouseView houseView) {
        if (view != null) {
            view.setHouseView(houseView);
        }
    }

    /**
     * The lambda first focuses the furniture slot of the new category and then notifies the outer
     * listener, so that listener always sees the focus already moved.
     */
    @Override
    public void attach(DecorationOptContract.View opts) {
        this.view = opts;
        opts.setOnCategoryFocusListener((index, item) -> {
            focusFurnitureForCategory(item);
            if (focusListener != null) {
                focusListener.onCategoryFocusChanged(index, item);
            }
        });
    }

    /**
     * Removing the view's listener stops it from calling back into this presenter. Clearing the
     * view makes any pending request callbacks skip their UI work.
     */
    @Override
    public void detach() {
        if (view != null) {
            view.setOnCategoryFocusListener(null);
        }
        view = null;
        focusListener = null;
    }

    public void setHouseInfoProvider(HouseInfoProvider houseInfoProvider) {
        this.houseInfoProvider = houseInfoProvider;
    }

    public HouseInfoProvider getHouseInfoProvider() {
        return houseInfoProvider;
    }

    @Override
    public void setOnCategoryFocusListener(DecorationOptContract.OnCategoryFocusListener listener) {
        this.focusListener = listener;
    }

    /**
     * A null active room type yields an empty category list, not a failure.
     */
    @Override
    public void refreshCategories() {
        if (view == null) {
            return;
        }
        view.setCategories(buildSortedCategoryItems(view.getActiveRoomType()));
    }

    /**
     * Works in the opposite direction to selectCategoryByPosition: the focused furniture picks the
     * category, so it does not refocus furniture afterwards. Nothing changes when no slot is
     * focused.
     */
    @Override
    public void syncSelectionWithFocusedFurniture() {
        if (view == null) {
            return;
        }
        Integer pos = view.getFocusedFurniturePosition();
        if (pos != null) {
            view.selectCategoryByPosition(pos, true, false);
            view.updateNavButtonsVisibility();
        }
    }

    /**
     * Returns false while detached; otherwise returns whatever the view reports.
     */
    @Override
    public boolean selectNextCategory() {
        return view != null && view.selectNextCategory();
    }

    @Override
    public boolean selectPreviousCategory() {
        return view != null && view.selectPreviousCategory();
    }

    /**
     * The selected item is read back from the view after selecting it; if the view ends with no
     * selection, no furniture is focused.
     */
    @Override
    public void selectCategoryByPosition(int position, boolean smoothScroll) {
        if (view != null) {
            view.selectCategoryByPosition(position, smoothScroll, false);
            DecorationCategoryItem item = view.getSelectedCategoryItem();
            if (item != null) {
                focusFurnitureForCategory(item);
            }
        }
    }

    /**
     * Same as selectCategoryByPosition, but addresses the category by its index in the strip
     * instead of by slot position.
     */
    @Override
    public void selectCategoryByIndex(int categoryIndex, boolean smoothScroll) {
        if (view != null) {
            view.selectCategoryByIndex(categoryIndex, smoothScroll);
            DecorationCategoryItem item = view.getSelectedCategoryItem();
            if (item != null) {
                focusFurnitureForCategory(item);
            }
        }
    }

    /**
     * Copying into a new list lets the sort reorder only the copy, not the list held by
     * HomeConfigManager. Sorting by centre x (x + width / 2.0, as a double so odd widths are not
     * truncated) means x=110, width=10 gives 115 and comes before x=100, width=50, which gives
     * 125. A null category name becomes an empty key before the display name and icon font are
     * looked up.
     */
    private static List<DecorationCategoryItem> buildSortedCategoryItems(RoomType roomType) {
        if (roomType == null) {
            return Collections.emptyList();
        }
        List<FurniturePosition> positions = new ArrayList<>(
                HomeConfigManager.getInstance().getFurniturePositionList(roomType));
        // 按家具中心点的横坐标从左到右排序
        positions.sort(Comparator.comparingDouble(fp -> fp.getX() + fp.getWidth() / 2.0));
        Context ctx = EnjoyApplication.getAppInstance().getApplicationContext();
        List<DecorationCategoryItem> out = new ArrayList<>(positions.size());
        for (FurniturePosition fp : positions) {
            String key = fp.getCategoryName() == null ? "" : fp.getCategoryName();
            String title = HomeDecorateCategoryMapper.getDisplayName(ctx, key);
            int iconRes = HomeDecorateCategoryMapper.resolveIconFontResId(key);
            out.add(new DecorationCategoryItem(fp.getPosition(), key, title, iconRes, fp.getCategoryId()));
        }
        return out;
    }

    /**
     * item must be non-null, since its position is read without a check.
     */
    private void focusFurnitureForCategory(DecorationCategoryItem item) {
        if (view == null) {
            return;
        }
        view.focusFurnitureByPosition(item.getPosition());
        view.updateNavButtonsVisibility();
    }



    /**
     * Resets the placed markers on the grid tabs for items the user does not own; this is a no-op
     * when the view has no grid.
     */
    private void clearLocalPlacedStateOnNonOwnedTabs() {
        if (view == null) {
            return;
        }
        ChatTabGridView grid = view.getTabGridView();
        if (grid != null) {
            grid.clearLocalPlacedStateOnNonOwnedTabs();
        }
    }

    /**
     * Buys one unit of the clicked prop and then places it in the focused slot. The clicked item's
     * identifier must equal the focused position as text, e.g. focus 3 needs "3". Otherwise the
     * click is logged and ignored.
     */
    @Override
    public void obtainFurniture(ChatGridItemData itemData, int position, int groupPosition, int itemPosition) {
        if (itemData instanceof ChatPropItemData) {

            if (view == null || houseInfoProvider == null) {
                return;
            }

            // Captured before any request, so placement targets the slot focused at click time
            // even if focus moves during the purchase.
            Integer focusedFurniturePosition = view.getFocusedFurniturePosition();
            if (focusedFurniturePosition == null) {
                XLog.tag(TAG).e("obtainFurniture: focusedFurniturePosition is null");
                return;
            }
            if (!String.valueOf(focusedFurniturePosition).equals(itemData.getDataIdentifier())) {
                XLog.tag(TAG).w("obtainFurniture: focusedFurniturePosition is not match the clicked list data");
                return;
            }


            ChatPropItemData propItemData = (ChatPropItemData) itemData;

            // 检查金币余额
            if (RightsManager.getInstance().getCoinNum() < propItemData.getUnitPrice()) {
                // When the coin balance is below the unit price, the insufficient-gold page opens
                // and no request is sent.
                RouterNav.launchFlutterActivity(view.getActivity(), "/flutter/iap/gold/insufficient", null);
                return;
            }

            // The overlay stays up across both the buy and the place request; only the place
            // callbacks or a buy error hide it.
            GlobalLoadingHelper.showLoading(view.getActivity(), true);

            // Buying uses the prop id, while the later placement uses the item id of the same
            // data.
            BuyFurnitureReqVO reqVO = new BuyFurnitureReqVO();
            reqVO.setRoomId(houseInfoProvider.getRoomId());
            reqVO.setItemsGoodsId(propItemData.getPropId());
            reqVO.setQuantity(1);

            // The Boolean returned by the buy is not inspected; any onSuccess goes on to the
            // placement request.
            model.buyFurniture(reqVO, new DataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    //购买成功，放置到当前聚焦的位置
                    ReplaceFurnitureReqVO replaceFurnitureReqVO = new ReplaceFurnitureReqVO();
                    replaceFurnitureReqVO.setRoomId(houseInfoProvider.getRoomId());
                    replaceFurnitureReqVO.setItemsId(propItemData.getId());
                    replaceFurnitureReqVO.setPosition(focusedFurniturePosition);

                    model.replaceFurniture(replaceFurnitureReqVO, new DataCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean data) {
                            GlobalLoadingHelper.hideLoading();

                            if (view != null) {
                                view.updateFocusedFurnitureInfo(itemData);
                                view.refreshOwnedGridView();

                                //当前界面的 grid，要立即变更当前点击位置的按钮状态为：已放置
                                ChatTabGridView grid = view.getTabGridView();
                                if (grid != null) {
                                    // Marks the clicked cell as placed at once, using the group,
                                    // item and adapter positions from the click.
                                    grid.applySinglePlacedState(groupPosition, itemPosition, position);
                                }
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            GlobalLoadingHelper.hideLoading();
                            if (view != null) {
                                EToast.showCustom(view.getActivity(), message, 0);
                            }
                        }
                    });

                    // 刷新金币数量
                    RightsManager.getInstance().refreshCoin(null);
                }

                @Override
                public void onError(int code, String message) {
                    GlobalLoadingHelper.hideLoading();
                    if (view != null) {
                        EToast.showCustom(view.getActivity(), message, 0);
                    }
                }
            });
        }
    }

    /**
     * Places an already-owned item in the focused slot; there is no coin check and no purchase. It
     * uses the same identifier match against the focused position as obtainFurniture.
     */
    @Override
    public void putOnFurniture(ChatGridItemData itemData, int position) {
        if (itemData instanceof ChatPropItemData) {

            if (view == null || houseInfoProvider == null) {
                return;
            }

            Integer focusedFurniturePosition = view.getFocusedFurniturePosition();
            if (focusedFurniturePosition == null) {
                XLog.tag(TAG).e("putOnFurniture: focusedFurniturePosition is null");
                return;
            }
            if (!String.valueOf(focusedFurniturePosition).equals(itemData.getDataIdentifier())) {
                XLog.tag(TAG).w("putOnFurniture: focusedFurniturePosition is not match the clicked list data");
                return;
            }

            // The room, the item id and the focused slot position together identify the placement
            // on the server.
            ReplaceFurnitureReqVO reqVO = new ReplaceFurnitureReqVO();
            reqVO.setRoomId(houseInfoProvider.getRoomId());
            reqVO.setItemsId(itemData.getId());
            reqVO.setPosition(focusedFurniturePosition);

            GlobalLoadingHelper.showLoading(view.getActivity(), true);

            model.replaceFurniture(reqVO, new DataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {

                    GlobalLoadingHelper.hideLoading();

                    if (view != null) {
                        //更新按钮状态，刷新背包数据
                        view.updateFocusedFurnitureInfo(itemData);

                        //还原上一个放置过的选择状态
                        clearLocalPlacedStateOnNonOwnedTabs();
                        // Runs after the placed markers on non-owned tabs are cleared, so only the
                        // new placement shows as placed once the owned grid reloads.
                        view.refreshOwnedGridView();
                    }

                }

                @Override
                public void onError(int code, String message) {
                    GlobalLoadingHelper.hideLoading();
                    if (view != null) {
                        EToast.showCustom(view.getActivity(), message, 0);
                    }
                }
            });
        }
    }

    /**
     * Empties the focused slot, using the same focus and identifier checks as putOnFurniture.
     */
    @Override
    public void removeFurniture(ChatGridItemData itemData, int position, int groupPosition, int itemPosition) {
        if (itemData instanceof ChatPropItemData) {

            if (view == null || houseInfoProvider == null) {
                return;
            }

            Integer focusedFurniturePosition = view.getFocusedFurniturePosition();
            if (focusedFurniturePosition == null) {
                XLog.tag(TAG).e("removeFurniture: focusedFurniturePosition is null");
                return;
            }
            if (!String.valueOf(focusedFurniturePosition).equals(itemData.getDataIdentifier())) {
                XLog.tag(TAG).w("removeFurniture: focusedFurniturePosition is not match the clicked list data");
                return;
            }

            RemoveFurnitureReqVO reqVO = new RemoveFurnitureReqVO();
            reqVO.setRoomId(houseInfoProvider.getRoomId());
            reqVO.setItemsId(itemData.getId());
            reqVO.setPosition(focusedFurniturePosition);


            GlobalLoadingHelper.showLoading(view.getActivity(), true);
            model.removeFurniture(reqVO, new DataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {

                    GlobalLoadingHelper.hideLoading();

                    if (view != null) {
                        //更新按钮状态，刷新背包数据
                        view.updateFocusedFurnitureInfo(null);

                        //还原上一个放置过的选择状态
                        clearLocalPlacedStateOnNonOwnedTabs();
                        view.refreshOwnedGridView();
                    }

                }

                @Override
                public void onError(int code, String message) {
                    GlobalLoadingHelper.hideLoading();
                    if (view != null) {
                        EToast.showCustom(view.getActivity(), message, 0);
                    }
                }
            });
        }
    }

    /**
     * Loads the wallpapers for the active room and opens the picker. It needs a room type, a
     * positive room id and a live activity, and returns silently without any of them.
     */
    @Override
    public void onWallpaperEntryClick() {
        if (view == null || houseInfoProvider == null) {
            return;
        }
        RoomType roomType = view.getActiveRoomType();
        Long locationId = houseInfoProvider.getRoomId();
        if (roomType == null || locationId == null || locationId <= 0) {
            return;
        }
        Activity activity = view.getActivity();
        if (activity == null) {
            return;
        }
        GlobalLoadingHelper.showLoading(activity, true);
        // The room id is sent as the location id, together with the server key of the room type.
        model.listWallpaper(roomType.getServerKey(), locationId, new DataCallback<List<WallpaperVO>>() {
            @Override
            public void onSuccess(List<WallpaperVO> data) {
                GlobalLoadingHelper.hideLoading();
                if (view != null) {
                    // A null list is replaced by an empty one, so the picker always receives a
                    // non-null list.
                    view.showWallpaperPicker(data != null ? data : Collections.emptyList());
                }
            }

            @Override
            public void onError(int code, String message) {
                GlobalLoadingHelper.hideLoading();
                if (view != null && view.getActivity() != null) {
                    EToast.showCustom(view.getActivity(), message, 0);
                }
            }
        });
    }

    /**
     * wallpaper must be non-null, since its resource id is read without a check. Both the room id
     * and the user location id must be positive before anything is sent.
     */
    @Override
    public void confirmSwitchWallpaper(WallpaperVO wallpaper) {
        if (view == null || houseInfoProvider == null) {
            return;
        }
        Long roomId = houseInfoProvider.getRoomId();
        Long userLocationId = houseInfoProvider.getUserLocationId();
        if (roomId == null || roomId <= 0 || userLocationId == null || userLocationId <= 0) {
            return;
        }
        Activity activity = view.getActivity();
        if (activity == null) {
            return;
        }
        // The room id goes into the area field and the user location id into the location field.
        SwitchWallpaperReqVO reqVO = new SwitchWallpaperReqVO();
        reqVO.setResourceId(wallpaper.getResourceId());
        reqVO.setUserLocationAreaId(roomId);
        reqVO.setUserLocationId(userLocationId);
        GlobalLoadingHelper.showLoading(activity, true);
        model.switchWallpaper(reqVO, new DataCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                GlobalLoadingHelper.hideLoading();
                if (view != null) {
                    // The picker is closed first, then the background is set to the main path that
                    // WallpaperResourceUtil derives from the chosen wallpaper.
                    view.dismissWallpaperPicker();
                    view.applyWallpaperBackground(WallpaperResourceUtil.getMainPath(wallpaper));
                }
            }

            @Override
            public void onError(int code, String message) {
                // A failure only hides the overlay and shows the message, so the picker stays open
                // for another choice.
                GlobalLoadingHelper.hideLoading();
                if (view != null && view.getActivity() != null) {
                    EToast.showCustom(view.getActivity(), message, 0);
                }
            }
        });
    }

}
