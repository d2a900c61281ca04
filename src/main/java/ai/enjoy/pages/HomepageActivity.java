/*
 * Runs the home screen: a RecyclerView feed of hero cards, my places, my crew and a filtered,
 * paginated adventures list, acting as the view for a homepage presenter and a tutorial presenter.
 * onCreate builds everything in a fixed order: intent parsing, views and presenter,
 * pull-to-refresh, listeners and the Flutter result launcher, the float bar, then the first data
 * requests. The presenter pushes results back through the HomepageContract.View methods, which
 * forward to the adapter and the refresh helper, while pull-to-refresh and load-more call back
 * into the presenter. A purchase-redeem code can arrive through onCreate or onNewIntent and is
 * shown once as a dialog. Lifecycle callbacks drive the shared video player under the owner tag
 * TAG.
 */
package ai.enjoy.pages;

import ai.enjoy.R;
import ai.enjoy.base.BaseActivity;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.StartFlutterPageForResult;
import ai.enjoy.business.allprogress.AIGenProgressManager;
import ai.enjoy.business.event.HomepageRefreshEventResolver;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.guide.tutorial.TutorialHelper;
import ai.enjoy.business.guide.tutorial.TutorialOverlayView;
import ai.enjoy.business.home.floatbar.FloatBarAttachFeature;
import ai.enjoy.business.home.floatbar.FloatBarView;
import ai.enjoy.business.home.homepage.HomepageBottomBarHelper;
import ai.enjoy.business.home.homepage.adapter.HomeAdapter;
import ai.enjoy.business.home.homepage.vo.CharacterCardItemData;
import ai.enjoy.business.home.homepage.vo.FilterOption;
import ai.enjoy.business.home.homepage.vo.MeMyCrewSectionData;
import ai.enjoy.business.home.homepage.vo.MyPlaceSectionData;
import ai.enjoy.business.home.homepage.vo.PlaceAvatarsAndUserIds;
import ai.enjoy.business.home.homepage.vo.PlaceCardItemData;
import ai.enjoy.business.home.homepage.vo.TopHeroCardItemData;
import ai.enjoy.business.home.homepage.widgets.bottombar.HomepageBottomBarView;
import ai.enjoy.business.home.homepage.widgets.dialog.PurchaseRedeemDialog;
import ai.enjoy.business.home.homepage.widgets.edithome.EditHouseDialog;
import ai.enjoy.business.home.homepage.widgets.edithome.NameRoomsDialog;
import ai.enjoy.business.home.homepage.widgets.relationtree.RelationTreeView;
import ai.enjoy.business.status.LiveInfoUpdater;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.business.ugc.place.music.MusicScene;
import ai.enjoy.business.ugc.place.music.PlaySceneProvider;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.VideoPlayerManager;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.api.location.RoomItemVO;
import ai.enjoy.pages.presenters.homepage.HomepageActionListenerImpl;
import ai.enjoy.pages.presenters.homepage.HomepageContract;
import ai.enjoy.pages.presenters.homepage.HomepagePresenter;
import ai.enjoy.pages.presenters.tutorial.TutorialContract;
import ai.enjoy.pages.presenters.tutorial.TutorialPresenter;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.PermissionHelper;
import ai.enjoy.utils.SPUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingDialog;
import ai.enjoy.widgets.pulltorefresh.LottieRefreshHeaderView;
import ai.enjoy.widgets.pulltorefresh.PullToRefreshLoadMoreHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomepageActivity extends BaseActivity implements HomepageContract.View, TutorialContract.View {
    /**
     * Intent extra key that launchPurchaseRedeem writes and parsePurchaseRedeemIntent reads back.
     */
    private static final String INTENT_KEY_PURCHASE_REDEEM_CODE = "purchase_redeem_code";
    private static final String TAG_PURCHASE_REDEEM_DIALOG = "purchaseRedeem";
    /**
     * Holds the redeem code from the latest intent until showPendingPurchaseRedeemDialog consumes
     * it; null or empty means there is nothing to show.
     */
    private String pendingPurchaseRedeemCode;

    public static final String TAG = "HomepageActivity";
    private static final Logger log = LoggerFactory.getLogger(HomepageActivity.class);

    public static void launch(Activity activity) {
        launch(activity, null);
    }
    
    /**
     * With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the activities above it
     * cleared and receives onNewIntent instead of being recreated; onNewIntent re-reads only the
     * redeem code, not the tutorial type.
     */
    public static void launch(Activity activity, String tutorialType) {
        Intent intent = new Intent(activity, HomepageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The "tutorial_type" extra is added only for a non-empty value, so launch(activity) and
        // launch(activity, "") produce the same intent.
        if (!TextUtils.isEmpty(tutorialType)) {
            intent.putExtra("tutorial_type", tutorialType);
        }
        
        activity.startActivity(intent);
    }


    public static void launchPurchaseRedeem(Activity activity, String redeemCode) {
        // A null or empty code starts nothing, so the home screen is never brought forward without
        // a code to redeem.
        if (TextUtils.isEmpty(redeemCode)) {
            return;
        }
        Intent intent = new Intent(activity, HomepageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_PURCHASE_REDEEM_CODE, redeemCode);
        activity.startActivity(intent);
    }

    /**
     * Main-looper handler used to defer the redeem dialog until the current lifecycle work has
     * finished.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    // MVP Layer
    private HomepageContract.Presenter presenter;
    
    private RecyclerView recyclerView;
    private HomeAdapter adapter;
    private HomepageBottomBarHelper bottomBarHelper;
    private FloatBarView floatBarView;
    private FrameLayout floatHeaderContainer;
    
    private LinearLayout stickyHeader;
    private View rootView;
    private View statusBarDoubleTapArea;
    
    // 黏性标题控制
    private int stickyHeaderPosition = -1;
    /**
     * True while the overlay stickyHeader is visible; updateStickyHeader toggles visibility only
     * when this flag changes, and refreshAdventures and scrollHomeListToTop also read it.
     */
    private boolean isStickyHeaderShown = false;
    
    // Business Layer
    private HomepageActionListenerImpl actionListenerImpl;
    
    // Tutorial presenter for this activity
    private TutorialContract.Presenter tutorialPresenter;
    

    
    // UI Components
    private GlobalLoadingDialog loadingDialog;
    
    // StartFlutterPageForResult launcher
    private ActivityResultLauncher<Intent> flutterPageLauncher;
    
    // PullToRefresh/LoadMore helper
    private PullToRefreshLoadMoreHelper pullToRefreshLoadMoreHelper;

    private HomepageRefreshEventResolver homepageRefreshEventResolver;
    /**
     * True only until the first onResume, letting onResume skip the timer restart that initData
     * already performed and the bar avatar reload.
     */
    private boolean isOnCreatePath = true;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);

        // Runs first so the tutorial presenter exists and any redeem code is stored before views
        // and data are set up.
        parseIntent();
        initViews();
        // Needs recyclerView, which initViews has just created.
        setupRefreshLoadMore();
        // Needs adapter and bottomBarHelper from initViews; it also registers the activity result
        // launcher, which AndroidX requires before the activity reaches the started state.
        setupListeners();
        
        // Initialize FloatBarView now that all UI components are ready
        initFloatBar(this);
        
        // Data requests start only after every view that receives results is in place.
        initData();

        // Last step, so the dialog is posted after the screen is fully built.
        showPendingPurchaseRedeemDialog();
    }
    
    /**
     * Parse intent parameters
     */
    private void parseIntent() {
        // Initialize tutorial presenter and parse intent
        tutorialPresenter = new TutorialPresenter();
        // The view is attached before parseIntent so the tutorial presenter can already reach this
        // activity.
        tutorialPresenter.attachView(this);
        tutorialPresenter.parseIntent(getIntent());
        parsePurchaseRedeemIntent(getIntent());
    }

    private void parsePurchaseRedeemIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Overwrites any earlier pending code; if the new intent has no such extra the field
        // becomes null and nothing is shown.
        pendingPurchaseRedeemCode = intent.getStringExtra(INTENT_KEY_PURCHASE_REDEEM_CODE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one rather than the intent
        // that created the activity.
        setIntent(intent);
        parsePurchaseRedeemIntent(intent);
        showPendingPurchaseRedeemDialog();
    }

    /**
     * Example: a pending code "X" is copied into redeemCode, the field is cleared at once so a
     * second call shows nothing, and the dialog is posted; if the activity is finishing or
     * destroyed when the runnable runs, the code is dropped.
     */
    private void showPendingPurchaseRedeemDialog() {
        if (TextUtils.isEmpty(pendingPurchaseRedeemCode)) {
            return;
        }
        final String redeemCode = pendingPurchaseRedeemCode;
        pendingPurchaseRedeemCode = null;
        handler.post(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            PurchaseRedeemDialog dialog = new PurchaseRedeemDialog(redeemCode);
            dialog.show(HomepageActivity.this, TAG_PURCHASE_REDEEM_DIALOG);
        });
    }

    private void initViews() {
        // Initialize MVP components
        presenter = new HomepagePresenter();
        // Attaching the view before anything else lets presenter callbacks reach this activity
        // from the first request on.
        presenter.attachView(this);

        // Registered here and unregistered in onDestroy, so refresh events reach the presenter
        // only while the activity is alive.
        homepageRefreshEventResolver = new HomepageRefreshEventResolver(this, presenter);
        homepageRefreshEventResolver.register(HomepageRefreshEventResolver.HomepageRefreshEvent.class);

        loadingDialog = new GlobalLoadingDialog(this);

        rootView = findViewById(R.id.root_view);

        floatHeaderContainer = findViewById(R.id.float_header);
        ImmersiveUtil.fitSystemWindows(floatHeaderContainer, true, false);
        recyclerView = findViewById(R.id.recyclerView);
        ImmersiveUtil.fitSystemWindows(recyclerView, true, true, DensityUtil.dpToPx(50), floatHeaderContainer);

        stickyHeader = findViewById(R.id.stickyHeader);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HomeAdapter(this);
        recyclerView.setAdapter(adapter);
        // Added after the adapter is set; every scroll of the list re-checks the sticky header.
        setupStickyHeader();

        // On this path allOptions is still null, so this call changes nothing; the default filter
        // is applied once createFilterContent in initData has filled the lists.
        resetFilterOption();

        initBottomBar();
        setupStatusBarDoubleTapToScrollTop();
    }

    private void setupStatusBarDoubleTapToScrollTop() {
        // Without a CoordinatorLayout root, no tap strip is added and tapping the status bar does
        // nothing.
        if (!(rootView instanceof CoordinatorLayout)) {
            return;
        }

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;
        statusBarDoubleTapArea = new View(this);
        statusBarDoubleTapArea.setBackgroundColor(Color.TRANSPARENT);

        // The height starts at the helper's status bar height and is corrected by the insets
        // listener below.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                ImmersiveUtil.getStatusBarHeight(this)
        );
        params.gravity = Gravity.TOP;
        coordinatorLayout.addView(statusBarDoubleTapArea, params);

        // Both a single tap and a double tap scroll to the top, so one tap is already enough.
        GestureDetector doubleTapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                scrollHomeListToTop();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scrollHomeListToTop();
                return true;
            }
        });
        // Returning true consumes every touch in the strip, so touches there never reach the views
        // underneath.
        statusBarDoubleTapArea.setOnTouchListener((v, event) -> {
            doubleTapDetector.onTouchEvent(event);
            return true;
        });

        ViewCompat.setOnApplyWindowInsetsListener(statusBarDoubleTapArea, (v, insets) -> {
            int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            // Only a positive height that differs from the current one triggers a relayout; a zero
            // inset keeps the previous height.
            if (statusBarHeight > 0 && v.getLayoutParams().height != statusBarHeight) {
                v.getLayoutParams().height = statusBarHeight;
                v.requestLayout();
            }
            return insets;
        });
        // Asks for insets now so the height is corrected without waiting for a later inset change.
        ViewCompat.requestApplyInsets(statusBarDoubleTapArea);
    }

    private void scrollHomeListToTop() {
        if (recyclerView == null) {
            return;
        }

        // Halting any running fling first keeps it from fighting the smooth scroll.
        recyclerView.stopScroll();
        recyclerView.smoothScrollToPosition(0);
        // The overlay is hidden at once because updateStickyHeader only acts while the view at
        // position 2 is laid out.
        if (isStickyHeaderShown && stickyHeader != null) {
            stickyHeader.setVisibility(View.GONE);
            isStickyHeaderShown = false;
        }
    }

    private void initBottomBar() {
        HomepageBottomBarView homepageBottomBarView = findViewById(R.id.homepage_bottom_bar);
        bottomBarHelper = new HomepageBottomBarHelper(this, homepageBottomBarView);
        // The bar is placed inside the root view and then tied to the list's scrolling.
        bottomBarHelper.layoutBottomBar((ViewGroup) rootView);
        bottomBarHelper.attachToRecyclerView(recyclerView);
    }
    
    private void setupRefreshLoadMore() {
        pullToRefreshLoadMoreHelper = new PullToRefreshLoadMoreHelper(recyclerView);
        pullToRefreshLoadMoreHelper.setParameters(100f, 150f, 2f);

        // The Lottie header below is set after this option, so the refresh header starts hidden.
        pullToRefreshLoadMoreHelper.setShowHeaderInitially(false);
        // Set Lottie animation header
        LottieRefreshHeaderView lottieHeader = new LottieRefreshHeaderView(this, 300f);
        pullToRefreshLoadMoreHelper.setHeaderView(lottieHeader);
        
        // Set refresh listener
        pullToRefreshLoadMoreHelper.setOnRefreshLoadMoreListener(new PullToRefreshLoadMoreHelper.OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads every section; reaching the end asks the presenter for the
                // next adventures page, and the presenter answers through finishRefreshing,
                // finishLoadMore, showNoMoreData or showLoadMoreFailed.
                if (presenter != null) {
                    presenter.refreshAll();
                }
            }
            
            @Override
            public void onLoadMore() {
                if (presenter != null) {
                    presenter.moreAdventures();
                }
            }
        });
    }
    
    private void setupListeners() {
        // Receives the presenter, so this must run after initViews has created it.
        actionListenerImpl = new HomepageActionListenerImpl(this, presenter);
        

        // Set listeners
        adapter.setOnTopHeroActionListener(actionListenerImpl);
        adapter.setMyPlaceActionListener(actionListenerImpl);
        adapter.setMeAndMyCrewActionListener(actionListenerImpl);
        adapter.setOnFilterChangeListener(new HomeAdapter.OnFilterChangeListener() {
            @Override
            public void onFilterChanged(FilterOption spinnerOption, FilterOption tagOption) {
                // The filter change is forwarded first, then both selections are persisted so
                // restoreSpinnerOption and restoreTagOption can read them back.
                actionListenerImpl.onFilterChanged(spinnerOption, tagOption);
                saveFilterSelection(spinnerOption, tagOption);
            }
        });
        adapter.setAdventuresActionListener(actionListenerImpl);
        
        // Initialize StartFlutterPageForResult launcher
        flutterPageLauncher = registerForActivityResult(new StartFlutterPageForResult(), result -> {
            XLog.tag(TAG).d("StartFlutterPageForResult: %s", result);
            // The bottom bar gets the first chance; the action listener is the fallback when
            // neither bar claims the result, so each result reaches exactly one handler.
            boolean handledByBottomBar = bottomBarHelper != null && bottomBarHelper.onFlutterActivityResult(result);
            // The float bar is only asked when the bottom bar did not handle the result
            boolean handledByFloatBar = !handledByBottomBar && floatBarView != null
                    && floatBarView.onFlutterActivityResult(result);
            if (!handledByBottomBar && !handledByFloatBar) {
                actionListenerImpl.onActivityResult(result);
            }
        });
        
        // Set launcher to action listener
        actionListenerImpl.setActivityResultLauncher(flutterPageLauncher);
        
        // Set launcher to bottom bar helper
        if (bottomBarHelper != null) {
            // The same launcher is shared by the action listener, the bottom bar and the float
            // bar, so all their Flutter results arrive in the callback above.
            bottomBarHelper.setFlutterPageLauncher(flutterPageLauncher);
        }
    }
    
    /**
     * 初始化悬浮栏
     */
    private void initFloatBar(Context context) {
        // The Flutter pages that show the float bar (its ai.enjoy/home_float_bar channel) find it
        // registered from here on; register() runs once per process.
        FloatBarAttachFeature.register();
        // 创建悬浮栏视图
        floatBarView = new FloatBarView(context);
        // The launcher is already set because onCreate runs setupListeners before initFloatBar;
        // swapping those two calls would pass null here.
        floatBarView.setActivityResultLauncher(flutterPageLauncher);
        // 将悬浮栏添加到floatHeaderContainer顶部
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Placed in floatHeaderContainer, which initViews also handed to
        // ImmersiveUtil.fitSystemWindows for the recyclerView.
        floatHeaderContainer.addView(floatBarView, params);
    }

    private void initData() {
        // Initial data loading will be triggered by presenter
        presenter.listFeaturedInMap(null);
        // The first tab is selected before the section requests are sent.
        adapter.setCurrentTab(0);
        presenter.listMyPlace(null);
        presenter.listMeAndMyCrew(null);

        // Built before the restore request; until then restoreSpinnerOption returns null and
        // restoreTagOption returns null because both lists are null.
        createFilterContent();
        presenter.listRestoreFilteredAdventures(null);

        // Start AI Gen Progress
        AIGenProgressManager.getInstance().beginTimer();
    }
    
    // ==================== HomepageContract.View Implementation ====================

    @Override
    public void updateTopHeroSection(List<TopHeroCardItemData> data) {
        // Each view update is null-guarded because onDestroy clears adapter, so a presenter
        // callback arriving later is ignored.
        if (adapter != null) {
            adapter.setTopHeroSectionDataList(data);
        }
    }
    
    @Override
    public void updateMyPlaceSection(MyPlaceSectionData data) {
        if (adapter != null) {
            adapter.setMyPlaceSectionData(data);
        }
    }
    
    @Override
    public void updateMeMyCrewSection(MeMyCrewSectionData data) {
        if (adapter != null) {
            adapter.setMeMyCrewSectionData(data);
        }
    }
    
    @Override
    public void refreshAdventures(List<PlaceCardItemData> data) {
        if (adapter != null) {
            adapter.setAdventures(data);
        }
        // After a refresh while the overlay header is shown, the list jumps to position 2, the
        // same item the sticky header tracks, so the filter header stays on top instead of leaving
        // the user deep in the old list.
        if (isStickyHeaderShown) {
            recyclerView.scrollToPosition(2);
        }
    }
    
    @Override
    public void addAdventures(List<PlaceCardItemData> data) {
        if (adapter != null) {
            adapter.addAdventures(data);
        }
    }
    
    @Override
    public void showAdventuresLoadingSkeleton() {
        if (adapter != null) {
            adapter.showAdventuresLoadingSkeleton();
        }
    }
    
    @Override
    public void updateTopHeroAvatars(List<PlaceAvatarsAndUserIds> topHeroAvatarsAndUserIdsList) {
        if (adapter != null) {
            adapter.updateTopHeroAvatars(topHeroAvatarsAndUserIdsList);
        }
    }
    
    @Override
    public void updateMyPlaceAvatars(List<PlaceAvatarsAndUserIds> myPlaceAvatarsAndUserIdsList) {
        if (adapter != null) {
            adapter.updateMyPlaceAvatars(myPlaceAvatarsAndUserIdsList);
        }
    }
    
    @Override
    public boolean isBarAvatarsEmpty() {
        // Reports false once the adapter has been cleared.
        return adapter != null && adapter.isBarAvatarsEmpty();
    }
    
    @Override
    public void updateAdventureAvatars(List<PlaceAvatarsAndUserIds> adventursAvatarsAndUserIdsList, boolean isAddToEnd) {
        if (adapter != null) {
            adapter.updateAdventuresAvatars(adventursAvatarsAndUserIdsList, isAddToEnd);
        }
    }
    
    @Override
    public void localUpdatePlaceAddedStatus(Long placeId, boolean added, Long locationId) {
        if (adapter != null) {
            adapter.updateAdventuresMyPlaceStatus(placeId, added, locationId);
        }
    }
    
    @Override
    public void showToast(String message) {
        EToast.showCustom(this, message, 0);
    }
    
    @Override
    public void showToast(int resId) {
        EToast.showCustom(this, resId, 0);
    }
    
    @Override
    public void finishRefreshing() {
        if (pullToRefreshLoadMoreHelper != null) {
            pullToRefreshLoadMoreHelper.finishRefreshing(true);
        }
    }
    
    @Override
    public void finishLoadMore() {
        if (pullToRefreshLoadMoreHelper != null) {
            pullToRefreshLoadMoreHelper.finishLoadMore();
        }
    }
    
    @Override
    public void showNoMoreData() {
        if (pullToRefreshLoadMoreHelper != null) {
            // Switching hasMore off stops further load-more requests; resetLoadMore switches it
            // back on, for example after a new filter.
            pullToRefreshLoadMoreHelper.setHasMore(false);
        }
    }
    
    @Override
    public void showLoadMoreFailed() {
        if (pullToRefreshLoadMoreHelper != null) {
            pullToRefreshLoadMoreHelper.loadMoreFailed();
        }
    }
    
    @Override
    public void resetLoadMore() {
        if (pullToRefreshLoadMoreHelper != null) {
            pullToRefreshLoadMoreHelper.setHasMore(true);
        }
    }

    @Override
    public void resetFilterOption() {
        // Selects the first spinner option ("Suggested") with no tag; this does nothing until
        // createFilterContent has filled allOptions.
        if (adapter != null && allOptions != null && !allOptions.isEmpty()) {
            FilterOption defaultOption = allOptions.get(0);
            adapter.setSelectedFilterOptions(defaultOption, null);
        }
    }

    @Override
    public void setFilterOptions(FilterOption selectedSpinnerOption, FilterOption selectedTagOption) {
        if (adapter != null) {
            adapter.setSelectedFilterOptions(selectedSpinnerOption, selectedTagOption);
        }
    }

    @Override
    public void showGlobalLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }
    
    @Override
    public void hideGlobalLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    
    @Override
    public void launchPlaceActivity(PlaceTypeEnum placeType, Long placeId, Long locationId, Long itemId, List<Long> avatarIds, List<Long> userIds) {
        // Use RouterNav to launch Place Activity
        RouterNav.launchPlaceActivity(this, placeType, placeId, locationId, itemId, avatarIds, userIds, null, null);
    }
    
    @Override
    public void showRelationTree(CharacterCardItemData character, List<RelationTreeView.RelationShipTreeUserInfo> relationshipInfo) {
        RelationTreeView relationTreeView = new RelationTreeView(this);
        // A real person is shown as a normal user, anyone else as a companion.
        relationTreeView.configData(
            relationshipInfo,
            character.getAvatarUrl(),
            character.isRealPerson() ? UserTypeEnum.NORMAL : UserTypeEnum.COMPANION,
            character.isMyself());
        relationTreeView.show(this);
    }

    @Override
    public void showEditHouseDialog(HouseDetailVO2 houseDetailVO2) {
        EditHouseDialog editHouseDialog = new EditHouseDialog(houseDetailVO2);
        editHouseDialog.setOnEditHomeListener(new EditHouseDialog.OnEditHomeListener() {
            @Override
            public void onEditHome(String houseName, boolean isMainHome) {
                if (presenter == null) {
                    return;
                }
                // On a true result the dialog shows the new name and main-home flag and my places
                // are reloaded; a false result shows a fixed toast and an error shows the server
                // message.
                presenter.editHouseInfo(houseDetailVO2.getHouseId(), houseName, isMainHome, new DataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (result) {
                            editHouseDialog.updateHouseInfo(houseName, isMainHome);
                            if (presenter != null) {
                                presenter.listMyPlace(null);
                            }
                        } else {
                            showToast("update house failed");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        showToast(message);
                    }
                });
            }

            @Override
            public void onUpsizeClick() {
                RouterNav.launchFlutterActivity(HomepageActivity.this, "/flutter/create-home", null);
            }

            @Override
            public void onNameRoomsClick(List<RoomItemVO> roomList, Long houseId) {
                // A null or empty room list only shows a toast; no rename dialog opens.
                if (roomList == null || roomList.isEmpty()) {
                    showToast(R.string.name_rooms_empty);
                    return;
                }

                NameRoomsDialog nameRoomsDialog = new NameRoomsDialog(roomList);
                nameRoomsDialog.setOnConfirmListener(updatedRooms -> {
                    if (presenter == null) {
                        return;
                    }
                    presenter.batchUpdateRooms(houseId, updatedRooms, new DataCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            // Boolean.TRUE.equals treats a null result the same as false.
                            if (Boolean.TRUE.equals(result)) {
                                editHouseDialog.applyUpdatedRoomNames(updatedRooms);
                                showToast(R.string.name_rooms_update_done);
                                if (presenter != null) {
                                    presenter.listMyPlace(null);
                                }
                            } else {
                                showToast("update failed");
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            showToast(message);
                        }

                    });
                });
                // Shown with editHouseDialog as its host, so it opens on top of the edit dialog.
                nameRoomsDialog.show(editHouseDialog, "nameRooms");
            }

            @Override
            public void onMoveHomeClick(HouseDetailVO2 houseDetailVO2) {

            }
        });
        // The listener is set before showing, so every callback is live from the moment the dialog
        // appears.
        editHouseDialog.show(this, "editHouse");
    }

    /**
     * Null until createFilterContent runs; the restore and reset methods read these lists.
     */
    ArrayList<FilterOption> allOptions;
    ArrayList<FilterOption> otherTags;
    private void createFilterContent() {
        allOptions = new ArrayList<>();

        // Index 0, "all_recommended", is the default for resetFilterOption and for
        // restoreSpinnerOption's fallback; the two spinner entries pass true as the last argument,
        // the twelve tag entries below pass false.
        allOptions.add(new FilterOption("all_recommended", "Suggested","Suggested" , true ));
        allOptions.add(new FilterOption("all_latest", "Latest", "Latest", true));

        otherTags = new ArrayList<>();
        otherTags.add(new FilterOption("fantasy", "fantasy", "Fantasy", false));
        otherTags.add(new FilterOption("arts", "arts", "Arts", false));
        otherTags.add(new FilterOption("sports", "sports", "Sports", false));

        otherTags.add(new FilterOption("business", "business", "Business", false));
        otherTags.add(new FilterOption("criminal", "criminal", "Criminal", false));
        otherTags.add(new FilterOption("law & order", "law & order", "Law & Order", false));
        otherTags.add(new FilterOption("technology", "technology", "Technology", false));
        otherTags.add(new FilterOption("nature", "nature", "Nature", false));
        otherTags.add(new FilterOption("spirituality", "spirituality", "Spirituality", false));
        otherTags.add(new FilterOption("food", "food", "Food", false));
        otherTags.add(new FilterOption("retail", "retail", "Retail", false));
        otherTags.add(new FilterOption("travel", "travel", "Travel", false));


        // Both lists go to the adapter, which reports selections through the
        // OnFilterChangeListener set in setupListeners.
        adapter.setFilterOptions(allOptions, otherTags);
    }

    /**
     * Preference keys for the persisted spinner and tag ids.
     */
    private static final String KEY_SPINNER_FILTER_ID = "spinner_filter_id";
    private static final String KEY_TAG_FILTER_ID = "tag_filter_id";

    /**
     * A null option removes its key rather than storing an empty value, so a cleared tag is not
     * restored later.
     */
    private void saveFilterSelection(FilterOption option, FilterOption tagOption) {

        if (option != null) {
            SPUtil.put(getContext(), KEY_SPINNER_FILTER_ID, option.getId());
        } else {
            SPUtil.remove(getContext(), KEY_SPINNER_FILTER_ID);
        }

        if (tagOption != null) {
            SPUtil.put(getContext(), KEY_TAG_FILTER_ID, tagOption.getId());
        }else {
            SPUtil.remove(getContext(), KEY_TAG_FILTER_ID);
        }

    }


    /**
     * Example: saved "all_latest" returns Latest; with nothing saved the empty default matches
     * none of the built-in ids and Suggested is returned; while allOptions is null the result is
     * null.
     */
    public FilterOption restoreSpinnerOption() {

        String savedId = SPUtil.getString(getContext(), KEY_SPINNER_FILTER_ID, "");
        FilterOption restoredOption = null;

        if (savedId != null && allOptions != null) {
            for (FilterOption option : allOptions) {
                if (option.getId().equals(savedId)) {
                    restoredOption = option;
                    break;
                }
            }
        }


        // If no match found, default to first option
        if (restoredOption == null && allOptions != null && !allOptions.isEmpty()) {
            restoredOption = allOptions.get(0);
        }

        return restoredOption;
    }

    /**
     * Unlike the spinner, there is no fallback: no saved id or no match returns null, meaning no
     * tag selected.
     */
    public FilterOption restoreTagOption() {

        String savedId = SPUtil.getString(getContext(), KEY_TAG_FILTER_ID, "");

        if (savedId != null && otherTags != null) {
            for (FilterOption option : otherTags) {
                if (option.getId().equals(savedId)) {
                    return option;
                }
            }
        }

        return null;
    }

    // TutorialContract.View implementation
    
    @Override
    public TutorialOverlayView showTutorialMask(TutorialHelper.GuideConfig config) {
        // The overlay is built by TutorialHelper on this activity; the tutorial presenter keeps
        // the returned view.
        return TutorialHelper.showGuide(this, config);
    }
    
    @Override
    public TutorialContract.Presenter getTutorialPresenter() {
        return tutorialPresenter;
    }
    
    @Override
    public View getTutorialHomeCardView() {
        // Both tutorial card views come from the adapter and are null once it has been cleared.
        return adapter != null ? adapter.getTutorialHomeCardView() : null;
    }
    
    @Override
    public View getTutorialBarCardView() {
        return adapter != null ? adapter.getTutorialBarCardView() : null;
    }
    
    @Override
    public View getRootView() {
        return rootView;
    }
    
    // ==================== 黏性标题控制 ====================
    
    private void setupStickyHeader() {
        // 监听 RecyclerView 滚动事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                updateStickyHeader();
            }
        });
    }
    
    private void updateStickyHeader() {
        // initViews installs a LinearLayoutManager, so this cast matches the list's layout
        // manager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        
        // Position 2 是黏性标题位置
        View stickyHeaderView = layoutManager.findViewByPosition(2);
        // When the item at position 2 is not laid out, for example after scrolling far past it,
        // the current state is kept. Example: top -12 shows the overlay; top 40 hides it.
        if (stickyHeaderView != null) {
            // 黏性标题项触顶时显示悬浮标题，离开顶部时隐藏
            int top = stickyHeaderView.getTop();
            if (top <= 0 && !isStickyHeaderShown) {
                // 显示悬浮标题
                stickyHeader.setVisibility(View.VISIBLE);
                isStickyHeaderShown = true;
            } else if (top > 0 && isStickyHeaderShown) {
                // 隐藏悬浮标题
                stickyHeader.setVisibility(View.GONE);
                isStickyHeaderShown = false;
            }
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Each video player callback is scoped to the owner TAG, mirroring start, resume, pause,
        // stop and destroy.
        VideoPlayerManager.getInstance(this).startByOwner(TAG);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        VideoPlayerManager.getInstance(this).resumeByOwner(TAG);
        // Cached bar place info is set on every resume and cleared again in onDestroy.
        LiveInfoUpdater.getInstance().setCachedBarPlaceInfo();
        // Skipped on the first resume after onCreate, since initData has just started the timer
        // and loaded the sections.
        if (presenter != null && !isOnCreatePath) {
            // 恢复计时器
            AIGenProgressManager.getInstance().beginTimer();

            // Bar avatars are reloaded only when the guide is finished and none are shown, using
            // the cached bar location id as a string.
            if (GuideManager.getInstance().isFinished() && isBarAvatarsEmpty()) {
                presenter.listMyPlaceAvatars(String.valueOf(BusinessDataCacheManager.getInstance().getBarUserLocationId()));
            }
        }
        // From here on every resume counts as a return to the screen.
        isOnCreatePath = false;

        if (bottomBarHelper != null) {
            bottomBarHelper.onResume();
        }
        if (floatBarView != null) {
            // Runs on every resume, so the float bar's membership level is current each time the
            // screen returns.
            floatBarView.refreshMembershipLevel();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        VideoPlayerManager.getInstance(this).pauseByOwner(TAG);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        VideoPlayerManager.getInstance(this).stopByOwner(TAG);
    }
    
    @Override
    protected void onDestroy() {
        // Detaching first stops pending presenter results from reaching this view while the rest
        // is torn down.
        if (presenter != null) {
            presenter.detachView();
        }
        if (homepageRefreshEventResolver != null) {
            homepageRefreshEventResolver.unregister();
        }
        // Cleanup pullToRefreshLoadMoreHelper
        if (pullToRefreshLoadMoreHelper != null) {
            pullToRefreshLoadMoreHelper.cleanup();
        }
        // Dismiss loading dialog if visible
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Destroy floatBarView
        if (floatBarView != null) {
            floatBarView.destroy();
            floatBarView = null;
        }
        // Cleanup media resources for this activity
        VideoPlayerManager.getInstance(this).destroyByOwner(TAG);
        // Cleanup LiveInfoUpdater
        LiveInfoUpdater.getInstance().clearPlaceInfo();
        // Cleanup RecyclerView and adapter
        if (recyclerView != null) {
            // The adapter is detached from the list before the field is cleared, so the list holds
            // no reference to it.
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter = null;
        }
        // The superclass call comes last, after all of this activity's own resources are released.
        super.onDestroy();
    }
    
    /**
     * 处理权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After the superclass, the result is also passed to PermissionHelper.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // 处理权限请求回调
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public String getPlaySceneIdentifier() {
        // The play scene identifier is the identifier from BaseActivity.
        return super.getIdentifier();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public PlaySceneProvider.PlaySceneInfo getPlayScene() {
        // The home screen reports MAP and MAIN as its music scenes.
        return new PlaySceneProvider.PlaySceneInfo(MusicScene.MAP, MusicScene.MAIN);
    }

    @Override
    public float getPlayDelay() {
        return 5f;
    }

}
