/*
 * Shows a house's rooms as pages of a ViewPager2, keeps a RoomTabBar in step with the pager, and
 * is the view side of HouseContract for a HousePresenter that it creates and attaches to itself.
 * setData stores the room list, builds a new RoomViewAdapter, sets up the tab bar and shows a
 * wallpaper placeholder until the current page reports that its default wallpaper is ready. Most
 * operations find the RoomView for a position through the pager's internal RecyclerView and
 * forward the call to it, doing nothing when that page is not bound. Outer listeners are kept in
 * fields and reached through wrappers, so they can be set before or after setData. Chat requests
 * wait briefly and then start either a companion chat or a baby chat; when another chat must close
 * first, the request is parked as a pending user id and source. dispose releases the presenter,
 * page callback, adapter and event resolvers.
 */
package ai.enjoy.business.home.homeplace;

import ai.enjoy.R;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.PlaceChatHelper;
import ai.enjoy.business.event.HouseCompanionAddAndChatEventResolver;
import ai.enjoy.business.event.HousePositionToRoomEventResolver;
import ai.enjoy.business.event.MyHomeHeaderShowEventResolver;
import ai.enjoy.business.event.PlaceCompanionRemoveEventResolver;
import ai.enjoy.business.home.homeplace.decoration.DecorationOptView;
import ai.enjoy.business.home.homeplace.decoration.HomeDefaultWallpaperCache;
import ai.enjoy.business.home.homeplace.pet.PlacePetHelper;
import ai.enjoy.business.home.homeplace.room.RoomTabData;
import ai.enjoy.business.home.homeplace.room.RoomType;
import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.business.home.homeplace.widgets.HomeBabyLongPressPopup;
import ai.enjoy.business.home.homeplace.widgets.HomeFurnitureLongPressPopup;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetBabyUiHelper;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetCellView;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.pages.presenters.PlaceUIStatusProvider;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elvishew.xlog.XLog;

import java.util.Collections;
import java.util.List;

/**
 *
 * desc   : 家
 */
public class HouseView extends FrameLayout implements HouseContract.View {
    private static final String TAG = "HouseView";
    private HouseContract.Presenter presenter;
    /**
     * Room tabs from the latest setData, in pager order. The same list object goes to the
     * add-and-chat resolver and the adapter, and several methods below write companion lists into
     * its entries. It stays null until setData runs.
     */
    private List<RoomTabData> roomTabDataList;

    /**
     * Three event resolvers, registered in init and unregistered and nulled in dispose.
     */
    private HousePositionToRoomEventResolver positionToRoomEventResolver;
    private HouseCompanionAddAndChatEventResolver companionAddAndChatEventResolver;
    private PlaceCompanionRemoveEventResolver companionRemoveEventResolver;

    // 页面的布局组件
    private ViewPager2 viewPager2;
    private RoomTabBar roomTabBar;
    private DecorationOptView decorationOptView;

    // 方便使用的数据
    private Long pendingChatUserId;
    /**
     * Together with pendingChatUserId, this holds the chat target that tryLaunchChat parks while
     * another chat closes. resumePendingChat replays it only when both fields are non-null, then
     * clears both.
     */
    private FromSourceInfo pendingFromSourceInfo;
    /**
     * Set to true 500 ms after any updateCompanions call. Once true, every later page selection
     * asks the presenter to reload companions for the newly selected room.
     */
    private boolean isCompanionUpdated = false;

    /**
     * Supplied from outside through setters. tryLaunchChat consults both placeChatHelper and
     * placePetHelper so that a companion chat and a baby chat are never open together.
     */
    private PlaceUIStatusProvider placeUIStatusProvider;
    private PlaceInfoProvider placeInfoProvider;
    private PlaceChatHelper placeChatHelper;
    private PlacePetHelper placePetHelper;

    private RoomViewAdapter.OnRoomCellClickListener roomCellClickListener;
    private RoomViewAdapter.OnRoomFocusAnimationListener roomFocusAnimationListener;
    private OnRoomDecorationModeListener roomDecorationModeListener;
    private MapCellView.OnStoryContinueClickListener storyContinueClickListener;
    /**
     * Rebuilt on every setData. The listener setters push into it only when it already exists;
     * otherwise setupRoomViewAdapterListeners wires them when the adapter is created.
     */
    private RoomViewAdapter roomViewAdapter;
    /**
     * Kept so setupViewPager can unregister the previous callback before adding a new one, and so
     * dispose can remove it.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * Shows the first room type's default wallpaper from setData until the adapter reports that
     * the current page's default wallpaper is ready.
     */
    private ImageView transitionPlaceHolderView;
    // 每次设置新的适配器后，跳过首次 onPageSelected 时发送 MyHomeHeaderShowEventResolver
    private boolean skipFirstPageSelectedForMyHomeHeader = true;

    public HouseView(Context context) {
        super(context);
        init(context);
    }

    public HouseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HouseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        presenter = new HousePresenter();
        // The presenter is attached before the resolvers are built because
        // PlaceCompanionRemoveEventResolver takes presenter.getHouseModel().
        presenter.attachView(this);

        LayoutInflater.from(context).inflate(R.layout.layout_home_rooms, this, true);
        transitionPlaceHolderView = findViewById(R.id.transition_placeholder);

        // 初始化组件
        roomTabBar = findViewById(R.id.room_tab_bar);
        ImmersiveUtil.fitSystemWindows(roomTabBar, true, false);

        viewPager2 = findViewById(R.id.room_view_pager2);
        
        // 定位到房间事件处理器
        positionToRoomEventResolver = new HousePositionToRoomEventResolver(this);
        // Registered for HousePositionToRoomEvent with this view as the target; it stays
        // registered until dispose.
        positionToRoomEventResolver.register(HousePositionToRoomEventResolver.HousePositionToRoomEvent.class);

        // 同房间添加同伴后聊天事件处理器
        companionAddAndChatEventResolver = new HouseCompanionAddAndChatEventResolver(roomTabDataList, this);
        // roomTabDataList is still null at this point because setData has not run. setData later
        // passes the real list through setRoomTabDataList, and setPlaceChatHelper forwards the
        // chat helper.
        companionAddAndChatEventResolver.register(HouseCompanionAddAndChatEventResolver.HouseCompanionAddAndChatEvent.class);

        // 移除角色事件处理器
        companionRemoveEventResolver = new PlaceCompanionRemoveEventResolver(this, presenter.getHouseModel());
        companionRemoveEventResolver.register(PlaceCompanionRemoveEventResolver.PlaceCompanionRemoveEvent.class);
    }

    /**
     * 设置房间内的 子View 点击回调
     */
    public void setRoomCellClickListener(RoomViewAdapter.OnRoomCellClickListener roomCellClickListener) {
        // The wrapper in setupRoomViewAdapterListeners reads this field at click time, so a
        // listener set after setData still takes effect. A null listener simply drops the clicks.
        this.roomCellClickListener = roomCellClickListener;
    }

    public void setRoomFocusAnimationListener(RoomViewAdapter.OnRoomFocusAnimationListener roomFocusAnimationListener) {
        // The adapter wrapper reads this at callback time. When it is null, onFocusInterceptStart
        // answers false.
        this.roomFocusAnimationListener = roomFocusAnimationListener;
    }

    /**
     * 设置房间装修模式回调（监听所有房间的装修模式变化）
     */
    public void setOnRoomDecorationModeListener(OnRoomDecorationModeListener roomDecorationModeListener) {
        this.roomDecorationModeListener = roomDecorationModeListener;
        // The adapter always gets dispatchRoomDecorationModeChanged rather than the listener
        // itself, so DecorationOptView and this listener hear only about the selected room. If no
        // adapter exists yet, setupRoomViewAdapterListeners does the same wiring later.
        if (roomViewAdapter != null) {
            roomViewAdapter.setOnRoomDecorationModeListener(this::dispatchRoomDecorationModeChanged);
        }
    }

    public void setDecorationOptView(DecorationOptView decorationOptView) {
        this.decorationOptView = decorationOptView;
    }

    /**
     * @description 获取装修选项面板
     */
    public DecorationOptView getDecorationOptView() {
        return decorationOptView;
    }

    /**
     * @description 包装房间装修状态回调
     * @param view : 房间View
     * @param roomTabData : 房间数据
     * @param isDecorating : 是否处于装修状态
     */
    private void dispatchRoomDecorationModeChanged(RoomView view, RoomTabData roomTabData, boolean isDecorating) {
        // Compared by reference with the RoomView bound at the tab bar's selected position.
        // Changes from offscreen pages are ignored, so they can neither hide the tab bar nor drive
        // the options panel. When only one room exists, roomTabBarVisibility ignores the request
        // and the bar stays hidden.
        if (view == getSelectedRoomView()) {
            // 装修模式下隐藏tab栏
            roomTabBarVisibility(isDecorating ? View.GONE : View.VISIBLE);
            if (decorationOptView != null) {
                decorationOptView.onRoomDecorationModeChanged(view, isDecorating);
            }
            if (roomDecorationModeListener != null) {
                roomDecorationModeListener.onRoomDecorationModeChanged(view, roomTabData, isDecorating);
            }
        }
    }
    /**
     * 设置故事模式下的 继续 按钮点击回调
     * @param l 点击监听器
     */
    public void setOnStoryContinueClickListener(MapCellView.OnStoryContinueClickListener l) {
        // Stored so that setupRoomViewAdapterListeners can give it to every adapter built later.
        // Because an adapter receives only the value present when it is wired, the listener is
        // also pushed to the current adapter and to the bound room below.
        this.storyContinueClickListener = l;

        // 如果房间视图已经存在，直接更新其监听器
        RoomView roomView = getSelectedRoomView();
        if (roomView != null) {
            roomView.setOnStoryContinueClickListener(l);
        }
        
        // 如果适配器已经创建，也更新适配器的监听器
        if (roomViewAdapter != null) {
            roomViewAdapter.setStoryContinueClickListener(l);
        }
    }

    public void setPlaceUIStatusProvider(PlaceUIStatusProvider provider) {
        this.placeUIStatusProvider = provider;
    }

    public void setPlaceInfoProvider(PlaceInfoProvider provider) {
        this.placeInfoProvider = provider;
    }

    public void setPlaceChatHelper(PlaceChatHelper placeChatHelper) {
        this.placeChatHelper = placeChatHelper;
        // After dispose the resolver is null, so only the field is set.
        if (companionAddAndChatEventResolver != null) {
            companionAddAndChatEventResolver.setPlaceChatHelper(placeChatHelper);
        }
    }

    public void setPlacePetHelper(PlacePetHelper placePetHelper) {
        this.placePetHelper = placePetHelper;
    }

    @Override
    public PlaceUIStatusProvider getPlaceUIStatusProvider() {
        return placeUIStatusProvider;
    }

    public void switchRoom(Long roomId) {
        if (roomId != null) {
            // Expects setData to have run. Tab ids are strings, so the Long is compared through
            // String.valueOf: roomId 42 matches a tab whose id is "42". The first match scrolls
            // the pager with animation; an unknown id or a null roomId leaves the page unchanged.
            for (int i = 0; i < roomTabDataList.size(); i++) {
                RoomTabData roomTabData = roomTabDataList.get(i);
                if (String.valueOf(roomId).equals(roomTabData.getId())) {
                    viewPager2.setCurrentItem(i, true);
                    return;
                }
            }
        }
    }

    public boolean unlockAndReturn() {
        // 取当前选中房间的 RoomView
        View currentView = viewPager2.getChildAt(0);
        if (currentView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) currentView;
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(
                    roomTabBar.getSelectedPosition());
            if (viewHolder instanceof RoomViewAdapter.RoomViewHolder) {
                RoomView roomView = ((RoomViewAdapter.RoomViewHolder) viewHolder).getRoomView();
                if (roomView != null) {
                    return roomView.unlockAndReturn();
                }
            }
        }
        
        return false;
    }
    public void roomTabBarVisibility(int visibility) {
        // The bar changes only when there is more than one room. With a single room, or before
        // setData, it keeps the state setupSecondaryTabBar gave it, which is GONE for a single
        // room.
        boolean canVisibility = roomTabBar != null && roomTabDataList != null
                && roomTabDataList.size() > 1;
        if (canVisibility) {
            roomTabBar.setVisibility(visibility);
        }
    }

    public void hideOtherCompanions(MapCellView hostCompanionMapCellView) {
        // The selected-room helpers from here down all look up the RoomView at the tab bar's
        // position and do nothing when it is not bound.
        RoomView roomView = getSelectedRoomView();
        if (roomView != null) {
            roomView.hideOtherCompanionMapCells(hostCompanionMapCellView);
        }
    }

    public void showOtherCompanions() {
        RoomView roomView = getSelectedRoomView();
        if (roomView != null) {
            roomView.showOtherCompanionMapCells();
        }
    }

    public void showCompanionTagViews() {
        RoomView roomView = getSelectedRoomView();
        if (roomView != null) {
            roomView.showCompanionTagViews();
        }
    }

    public void hideOtherBabies(PetCellView hostBabyMapCellView) {
        RoomView roomView = getSelectedRoomView();
        if (roomView != null) {
            roomView.hideOtherBabyCells(hostBabyMapCellView);
        }
    }

    public void showOtherBabies() {
        RoomView roomView = getSelectedRoomView();
        if (roomView != null) {
            roomView.showOtherBabyCells();
        }
    }

    public void refreshPetViewLocal() {
        RoomView roomView = getSelectedRoomView();
        if (roomView != null) { //判断视图存在 避免因无视图导致的异常
            roomView.refreshPetViewLocal();
        }
    }

    public void refreshSelectedRoomRareRewardStates() {
        RoomView roomView = getSelectedRoomView();
        if (roomView != null) {
            roomView.refreshRareRewardStates();
        }
    }

    public RoomView getSelectedRoomView(){
        // Uses the tab bar's selection, not viewPager2.getCurrentItem(). onPageSelected updates
        // the tab bar first, so the two agree once a page change has been dispatched.
        return getRoomViewByPagerIndex(roomTabBar.getSelectedPosition());
    }

    public RoomView getRoomViewByPagerIndex(int index) {
        // findViewHolderForAdapterPosition returns only holders currently laid out in the
        // RecyclerView. An index outside the bound pages, or a call before the first layout,
        // therefore yields null.
        View currentView = viewPager2.getChildAt(0);
        if (currentView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) currentView;
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
            if (viewHolder instanceof RoomViewAdapter.RoomViewHolder) {
                return ((RoomViewAdapter.RoomViewHolder) viewHolder).getRoomView();
            }
        }

        return null;
    }


    @Override
    public void setData(List<RoomTabData> roomTabDataList, Long roomId) {
        // The list is stored first because setupViewPager and setupSecondaryTabBar read the field.
        // A null list leaves the old adapter and tabs in place and hides the placeholder.
        this.roomTabDataList = roomTabDataList;
        
        // 通知 HouseCompanionAddAndChatEventResolver 数据已更新
        if (companionAddAndChatEventResolver != null) {
            companionAddAndChatEventResolver.setRoomTabDataList(roomTabDataList);
        }
        
        setupViewPager(roomId);
        setupSecondaryTabBar();
        showTransitionPlaceholder(roomTabDataList);
    }

    /**
     * 以首个房间类型的默认壁纸显示过渡占位。
     * <p>由 RoomViewAdapter 的 OnDefaultWallpaperReadyListener 撤除占位。</p>
     */
    private void showTransitionPlaceholder(List<RoomTabData> houseList) {
        if (transitionPlaceHolderView == null) return;
        if (houseList == null || houseList.isEmpty()) {
            transitionPlaceHolderView.setVisibility(GONE);
            return;
        }
        // The image comes from the first room's type even when roomId selects another page.
        // hideTransitionPlaceholder removes it once the adapter reports a ready wallpaper for
        // whichever page is current.
        RoomType defaultType = houseList.get(0).getType();
        int resId = HomeDefaultWallpaperCache.defaultResIdForType(defaultType);
        transitionPlaceHolderView.setImageResource(resId);
        transitionPlaceHolderView.setVisibility(VISIBLE);
    }

    private void hideTransitionPlaceholder() {
        if (transitionPlaceHolderView != null) {
            transitionPlaceHolderView.setVisibility(GONE);
        }
    }

    @Override
    public void setCompanionMapCell(Long placeId, List<UserCompanionVO> userCompanionVOList) {
        // Only the first room whose id equals String.valueOf(placeId) is touched. Its RoomTabData
        // takes the new list even when its page is not bound; only the view update is skipped.
        if (roomTabDataList == null) return;

        // 更新视图
        for (int i = 0; i < roomTabDataList.size(); i++) {
            RoomTabData roomTabData = roomTabDataList.get(i);
            if (String.valueOf(placeId).equals(roomTabData.getId())) {
                roomTabData.setUserCompanionVOList(userCompanionVOList);
                RoomView roomView = getRoomViewByPagerIndex(i);
                if (roomView != null) {
                    roomView.setCompanionMapCell(userCompanionVOList);
                }
                break;
            }
        }

    }

    @Override
    public synchronized void updateCompanions(Long placeId, List<UserCompanionVO> userCompanionVOList) {
        // Synchronized on this view. The flag is raised 500 ms later through this view's post
        // queue whether or not any room matches, and even when setData has not yet run.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                isCompanionUpdated = true;
            }
        }, 500);
        if (roomTabDataList == null) return;

        // 更新视图
        for (int i = 0; i < roomTabDataList.size(); i++) {
            RoomTabData roomTabData = roomTabDataList.get(i);
            if (String.valueOf(placeId).equals(roomTabData.getId())) {
                roomTabData.setUserCompanionVOList(userCompanionVOList);
                RoomView roomView = getRoomViewByPagerIndex(i);
                if (roomView != null) {
                    roomView.updateCompanionMapCell(userCompanionVOList);
                }
                break;
            }
        }
    }

    @Override
    public void addBabyCellView(Long roomTabId, PetVO petInfo) {
        // 更新视图
        for (int i = 0; i < roomTabDataList.size(); i++) {
            RoomTabData roomTabData = roomTabDataList.get(i);
            if (String.valueOf(roomTabId).equals(roomTabData.getId())) {
                RoomView roomView = getRoomViewByPagerIndex(i);
                if (roomView != null) {
                    roomView.addPetToVacancy(petInfo, null, null);
                }
                break;
            }
        }
    }

    @Override
    public List<UserCompanionVO> updateToNewMapCells(Long placeId, List<UserCompanionVO> userCompanionVOList) {
        if (roomTabDataList == null) return Collections.emptyList();

        // 更新视图
        for (int i = 0; i < roomTabDataList.size(); i++) {
            RoomTabData roomTabData = roomTabDataList.get(i);
            if (String.valueOf(placeId).equals(roomTabData.getId())) {
                roomTabData.setUserCompanionVOList(userCompanionVOList);
                RoomView roomView = getRoomViewByPagerIndex(i);
                if (roomView != null) {
                    return roomView.updateToNewMapCells(userCompanionVOList);
                }
            }
        }

        return Collections.emptyList();
    }

    @Override
    public void refreshExistMapCellInfo(Long placeId, List<UserCompanionVO> userCompanionVOList) {
        if (roomTabDataList == null) return;

        // 更新视图
        for (int i = 0; i < roomTabDataList.size(); i++) {
            // Uses the same lookup as setCompanionMapCell, but calls refreshExistMapCellInfo on
            // the bound view.
            RoomTabData roomTabData = roomTabDataList.get(i);
            if (String.valueOf(placeId).equals(roomTabData.getId())) {
                roomTabData.setUserCompanionVOList(userCompanionVOList);
                RoomView roomView = getRoomViewByPagerIndex(i);
                if (roomView != null) {
                    roomView.refreshExistMapCellInfo(userCompanionVOList);
                }
                break;
            }
        }

    }

    private void setupViewPager(Long selectedRoomId) {
        if (roomTabDataList != null) {
            // A new adapter is built on every setData, starting at selectedRoomId. The header-skip
            // flag is reset together with it.
            roomViewAdapter = new RoomViewAdapter(roomTabDataList, selectedRoomId);
            skipFirstPageSelectedForMyHomeHeader = true;
            setupRoomViewAdapterListeners();
            viewPager2.setAdapter(roomViewAdapter);
            // Keeps up to five pages on each side bound. This is what lets getRoomViewByPagerIndex
            // reach rooms that are not selected for companion and pet updates.
            viewPager2.setOffscreenPageLimit(5);
            if (pageChangeCallback != null) {
                // Without this, each setData would add another callback, and every page change
                // would run the logic below once for each earlier setData.
                viewPager2.unregisterOnPageChangeCallback(pageChangeCallback);
            }

            pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);

                    // Any pending or open furniture or baby long-press popup is cancelled before
                    // the new page is handled.
                    HomeFurnitureLongPressPopup.invalidatePendingAndDismiss();
                    HomeBabyLongPressPopup.invalidatePendingAndDismiss();

                    if (roomTabBar != null) {
                        // The tab bar is synced before the rare-reward refresh and the companion
                        // reload, because both read the tab bar's selection. The tab listener's
                        // currentItem check keeps this from looping back into the pager.
                        roomTabBar.setSelectedTab(position, true);
                    }

                    refreshSelectedRoomRareRewardStates();

                    // 首次触发时不发送，之后每次切换页面都发送
                    if (!skipFirstPageSelectedForMyHomeHeader) {
                        MyHomeHeaderShowEventResolver.post();
                    } else {
                        skipFirstPageSelectedForMyHomeHeader = false;
                    }

                    // 当切换页面时，需要检查是否需要重新加载同伴数据
                    if (presenter != null) {
                        // A pet interaction queued on the presenter runs 500 ms after selection,
                        // and startPetInteract adds its own 1000 ms, so the focus animation starts
                        // about 1.5 s after the page is selected. The id is read again inside the
                        // runnable because dispose can null the presenter, and it is cleared after
                        // use so it fires once.
                        if (presenter.getInteractPetId() != null) {
                            // 延时后发起待处理的宠物互动
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (presenter != null && presenter.getInteractPetId() != null) {
                                        startPetInteract(presenter.getInteractPetId());
                                        presenter.setInteractPetId(null);
                                    }
                                }
                            },500);
                        }
                        if (isCompanionUpdated) {
                            // The selected tab's id is parsed as a Long. A null tab or a
                            // non-numeric id throws, and the exception is caught and logged so
                            // page switching continues.
                            try {
                                presenter.loadCompanions(
                                        Long.parseLong(roomTabBar.getSelectedTabData().getId()),
                                        null,
                                        null
                                );
                            } catch (Exception e) {
                                XLog.tag(TAG).e("setupViewPager: ", e);
                            }
                        }
                    }
                }
            };
            viewPager2.registerOnPageChangeCallback(pageChangeCallback);
        }
    }

    private void setupSecondaryTabBar() {
        if (roomTabDataList == null || roomTabBar == null || viewPager2 == null) {
            return;
        }

        // 设置二级tab
        roomTabBar.setTabs(roomTabDataList);
        // Tab taps jump without animation, unlike switchRoom. The currentItem check skips setting
        // the same page again, which would otherwise go round through onPageSelected and
        // setSelectedTab.
        roomTabBar.setOnTabSelectedListener(position -> {
            // 检查当前页面是否已经是目标页面，避免循环调用
            if (viewPager2 != null && viewPager2.getCurrentItem() != position) {
                viewPager2.setCurrentItem(position, false);
            }
        });

        // 只有一个tab时隐藏tab
        roomTabBar.setVisibility(roomTabDataList.size() <= 1 ? View.GONE : View.VISIBLE);
    }

    private void setupRoomViewAdapterListeners() {
        // 设置地点信息提供者
        roomViewAdapter.setPlaceInfoProvider(placeInfoProvider);

        // 当前可见房间的默认壁纸就绪后撤除过渡占位
        roomViewAdapter.setOnDefaultWallpaperReadyListener((postion, roomTabData) -> {
            // postion is the adapter position whose wallpaper became ready. Only the current page
            // removes the placeholder, so a neighbouring page that finishes first leaves it in
            // place.
            if (viewPager2 != null && viewPager2.getCurrentItem() == postion) {
                hideTransitionPlaceholder();
            }
        });

        // 设置房间点击回调
        roomViewAdapter.setRoomCellClickListener(new RoomViewAdapter.OnRoomCellClickListener() {
            @Override
            public void onChildViewClick(MapCellView.ChildViewType viewId,
                                        View child,
                                        MapCellView mapCellView,
                                        RoomTabData roomTabData) {
                if (roomCellClickListener != null) {
                    roomCellClickListener.onChildViewClick(viewId, child, mapCellView, roomTabData);
                }
            }

            @Override
            public void onChildViewLongClick(MapCellView.ChildViewType viewId,
                                            View child,
                                            MapCellView mapCellView,
                                            RoomTabData roomTabData) {
                if (roomCellClickListener != null) {
                    roomCellClickListener.onChildViewLongClick(viewId, child, mapCellView, roomTabData);
                }
            }
        });

        // 房间聚焦动画开始结束回调
        roomViewAdapter.setRoomFocusAnimationListener(new RoomViewAdapter.OnRoomFocusAnimationListener() {
            @Override
            public boolean onFocusInterceptStart() {
                // With no outer listener the answer is false.
                if (roomFocusAnimationListener != null) {
                    return roomFocusAnimationListener.onFocusInterceptStart();
                }

                return false;
            }

            @Override
            public void onFocusAnimationStart(View sourceView, RoomTabData roomTabData) {
                // The tab bar is hidden when a focus animation starts. Nothing in
                // onFocusAnimationEnd shows it again; that is left to other callers of
                // roomTabBarVisibility.
                roomTabBarVisibility(GONE);

                if (roomFocusAnimationListener != null) {
                    roomFocusAnimationListener.onFocusAnimationStart(sourceView, roomTabData);
                }
            }

            @Override
            public void onFocusAnimationEnd(View sourceView, RoomTabData roomTabData) {
                if (roomFocusAnimationListener != null) {
                    roomFocusAnimationListener.onFocusAnimationEnd(sourceView, roomTabData);
                }
            }
        });

        // 设置故事模式下的继续按钮点击回调
        roomViewAdapter.setStoryContinueClickListener(storyContinueClickListener);

        // 设置装修模式变更回调（统一 Dispatch 到 DecorationOptView 与外部 Listener）
        roomViewAdapter.setOnRoomDecorationModeListener(this::dispatchRoomDecorationModeChanged);
    }

    @Override
    public void startChatConversation(Long userId) {
        // Uses whatever entry info the chat helper holds now, or null when there is no helper. For
        // a companion, a null source later means a private chat.
        startChatConversation(userId, placeChatHelper == null ? null : placeChatHelper.getEntryInfo());
    }

    public void startChatConversation(Long userId, FromSourceInfo fromSourceInfo){
        // The room is captured now and searched 500 ms later, so a page switch in between still
        // searches the room that was selected at call time. Companions are looked up first and
        // babies only when no companion matches, so at most one target is non-null.
        RoomView roomView = getSelectedRoomView();
        if (roomView == null) return;

        roomView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取找到目标同伴/宝宝
                MapCellView mapCellView = roomView.findCompanionMapCellByUserId(userId);
                PetCellView petCellView = null;
                if (mapCellView == null) {
                    petCellView = roomView.findBabyCellViewByUserId(userId);
                }

                tryLaunchChat(mapCellView, petCellView, roomView, userId, fromSourceInfo);
            }
        }, 500);
    }

    private void tryLaunchChat(MapCellView targetCompanionMapCellView,
                               PetCellView targetBabyCellView,
                               RoomView roomView,
                               Long userId,
                               FromSourceInfo fromSourceInfo){
        // Neither target was found. A baby-type source asks the presenter to check the pet's
        // carry-out status, and any other source shows a toast; both then log and stop.
        if (targetCompanionMapCellView == null && targetBabyCellView == null) {
            if(PetBabyUiHelper.isBabyType(fromSourceInfo)){
                if(presenter != null){
                    presenter.checkPetCarryOutStatus(userId);
                }
                XLog.tag(TAG).d("tryLaunchChat: baby is not valid to chat, userId=%s", String.valueOf(userId));
            } else {
                // 若当前不在同伴列表中，则进入私聊窗体失败
                EToast.showCustom(UIUtil.getActivity(getContext()), "The user is not valid to chat", Toast.LENGTH_SHORT);
                XLog.tag(TAG).d("tryLaunchChat: user is not valid to chat, userId=%s", String.valueOf(userId));
            }
            return;
        }

        // With no placeChatHelper, a found companion falls through; the baby target is null in
        // that case, so nothing else happens.
        if (targetCompanionMapCellView != null
                && targetCompanionMapCellView.getData() != null
                && placeChatHelper != null) {
            if (placePetHelper != null && placePetHelper.isInChat()) {
                // 宠物聊天中点击同伴：记录目标同伴信息并退出宠物聊天，稍后由 resumePendingChat 继续
                recordPendingChatInfo(userId, fromSourceInfo);
                placePetHelper.exitChat();
                return;
            }
            // 移动到同伴位置
            roomView.moveTo(targetCompanionMapCellView, false);

            placeChatHelper.setEntryInfo(fromSourceInfo);
            // A null source or a private-chat source opens a private chat; any other source opens
            // a group chat. setEntryInfo runs first so the helper launches with this source.
            if ((fromSourceInfo == null || fromSourceInfo.isPrivateChat())) {
                placeChatHelper.tryLaunchPrivateChat(UIUtil.getActivity(getContext()), targetCompanionMapCellView, targetCompanionMapCellView.getData(), roomView);
            } else {
                placeChatHelper.tryLaunchGroupChat(UIUtil.getActivity(getContext()), targetCompanionMapCellView, targetCompanionMapCellView.getData(), roomView);
            }
            return;
        }

        // This branch needs the baby cell, its data and placePetHelper. An open private or group
        // chat is hidden, and the request is parked for resumePendingChat.
        if (targetBabyCellView != null && targetBabyCellView.getData() != null && placePetHelper != null) {
            // 同伴/宝宝互斥处理：记录目标宝宝信息并先退出当前聊天，稍后由 resumePendingChat 继续
            if (placeChatHelper != null) {
                if (placeChatHelper.isInPrivateChat()) {
                    recordPendingChatInfo(userId, fromSourceInfo);
                    placeChatHelper.hidePrivateChat();
                    return;
                } else if (placeChatHelper.isInGroupChat()) {
                    recordPendingChatInfo(userId, fromSourceInfo);
                    placeChatHelper.hideGroupChat();
                    return;
                }
            }
            // When a pet chat is already running, the request is ignored and nothing is parked for
            // it.
            if (placePetHelper.isInChat()) return;
            // 移动到宝宝位置
            roomView.moveTo(targetBabyCellView, false);

            placePetHelper.setEntryInfo(fromSourceInfo);
            placePetHelper.tryLaunchBabyChat(UIUtil.getActivity(getContext()), targetBabyCellView, targetBabyCellView.getData(), roomView);
        }
    }

    @Override
    public void startPetInteract(Long petId) {
        // Captures the selected room now and looks for the pet 1000 ms later. A missing pet cell
        // is silently ignored.
        RoomView roomView = getSelectedRoomView();
        if (roomView == null) return;

        roomView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取需要互动的宠物
                PetCellView targetPetCellView = roomView.findPetCellViewById(petId);
                if (targetPetCellView != null) {
                    roomView.doPetFocusAnim(targetPetCellView);
                }
            }
        }, 1000);
    }

    /**
     * 恢复因退出当前聊天而挂起的聊天，并清除挂起信息。
     */
    @Override
    public void resumePendingChat() {
        // Both values go into startChatConversation as arguments, so clearing them right after
        // does not affect the delayed search. A request parked with a null FromSourceInfo is not
        // replayed.
        if (isPendingChatInfo()) {
            startChatConversation(pendingChatUserId, pendingFromSourceInfo);
            clearPendingChatInfo();
        }
    }

    @Override
    public Long getSelectedRoomId() {
        // Returns -1 when no tab or id is selected. The id string must be numeric; otherwise
        // parseLong throws NumberFormatException to the caller.
        if (roomTabBar != null && roomTabBar.getSelectedTabData() != null
                && roomTabBar.getSelectedTabData().getId() != null) {
            return Long.parseLong(roomTabBar.getSelectedTabData().getId());
        }
        return -1L;
    }

    public void updateSelectedRoomWallpaperUrl(String wallpaperUrl) {
        // Only the selected RoomTabData changes; no view is redrawn here. Before setData nothing
        // is changed.
        if(roomTabBar != null && roomTabDataList != null){
            RoomTabData selectedRoomTabData = roomTabBar.getSelectedTabData();
            if(selectedRoomTabData != null){
                selectedRoomTabData.setWallpaperUrl(wallpaperUrl);
            }
        }
    }

    public void restoreMapCellDefaultImage(Long userId) {
        RoomView roomView = getSelectedRoomView();
        if (roomView != null) {
            roomView.restoreMapCellDefaultImage(userId);
        }
    }

    public void switchMapCellToFrontBodyImage(Long userId) {
        RoomView roomView = getSelectedRoomView();
        if (roomView != null) {
            roomView.switchMapCellToFrontBodyImage(userId);
        }
    }

    public void changeMapCellImage(Long userId, String resourceUrl, boolean isProcessBreak) {
        RoomView roomView = getSelectedRoomView();
        if (roomView != null) {
            roomView.changeMapCellImage(userId, resourceUrl, isProcessBreak);
        }
    }

    private void recordPendingChatInfo(Long userId, FromSourceInfo fromSourceInfo) {
        pendingChatUserId = userId;
        pendingFromSourceInfo = fromSourceInfo;
    }

    private void clearPendingChatInfo() {
        pendingChatUserId = null;
        pendingFromSourceInfo = null;
    }

    private boolean isPendingChatInfo() {
        return pendingChatUserId != null && pendingFromSourceInfo != null;
    }

    /**
     * @description 获取presenter
     * @return HouseContract.Presenter
     */
    @Override
    public HouseContract.Presenter getPresenter() {
        return presenter;
    }

    /** 返回 ViewPager2 内 RecyclerView 实例（首次布局未完成时可能为 null） */
    private RecyclerView getRoomPagerRecyclerView() {
        // Returns null before the pager exists or when its first child is not a RecyclerView.
        if (viewPager2 == null) return null;
        View child = viewPager2.getChildAt(0);
        return (child instanceof RecyclerView) ? (RecyclerView) child : null;
    }

    public void dispose() {
        // Posted runnables and the page callback check presenter for null, so nulling it here
        // stops queued pet interactions from firing.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }

        if (pageChangeCallback != null && viewPager2 != null) {
            viewPager2.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback = null;
        }

        // 回收 Pager 上所有已附着的 ViewHolder
        if (roomViewAdapter != null) {
            // Runs before setAdapter(null), while the holders are still attached to the pager's
            // RecyclerView.
            roomViewAdapter.recycleAllAttachedHolders(getRoomPagerRecyclerView());
        }

        if (viewPager2 != null) {
            viewPager2.setAdapter(null);
        }
        roomViewAdapter = null;

        // Each resolver is unregistered and nulled, so later calls to setPlaceChatHelper and
        // setData skip it.
        if (positionToRoomEventResolver != null) {
            positionToRoomEventResolver.unregister();
            positionToRoomEventResolver = null;
        }

        if (companionAddAndChatEventResolver != null) {
            companionAddAndChatEventResolver.unregister();
            companionAddAndChatEventResolver = null;
        }

        if (companionRemoveEventResolver != null) {
            companionRemoveEventResolver.unregister();
            companionRemoveEventResolver = null;
        }
    }

    /**
     * @description 房间装修模式监听器（HouseView 级别的装修事件转发接口）
     */
    public interface OnRoomDecorationModeListener extends RoomViewAdapter.OnRoomDecorationModeListener {
    }
}
