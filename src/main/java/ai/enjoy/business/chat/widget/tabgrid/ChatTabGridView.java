/*
 * Wraps a TwoLevelTabView inflated from a layout and connects it to a presenter through
 * ChatTabGridContract. User events such as tab switches, refresh, load-more and item clicks go
 * from the tab view to the presenter first, then to the optional OnEventListener. The presenter
 * pushes tabs, items and paging state back through the View methods, which mostly forward to the
 * tab view. Per-adapter prop and outfit callbacks are attached through an AdapterListenerResolver,
 * and a shared selection predicate is applied both to adapters created later and to those that
 * already exist. Detaching from the window detaches the presenter and calls cleanup on the tab
 * view.
 */
package ai.enjoy.business.chat.widget.tabgrid;

import ai.enjoy.R;
import ai.enjoy.business.chat.adapter.ChatGridAdapter;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatOutfitItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.tabgrid.items.ChatOwnedEmptyView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.twoleveltabview.AdapterListenerResolver;
import ai.enjoy.widgets.twoleveltabview.GridItemData;
import ai.enjoy.widgets.twoleveltabview.OnGridItemClickListener;
import ai.enjoy.widgets.twoleveltabview.PrimaryTabData;
import ai.enjoy.widgets.twoleveltabview.SecondaryTabData;
import ai.enjoy.widgets.twoleveltabview.TwoLevelTabView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;

/**
 * 聊天TabGrid视图组件
 * 封装TwoLevelTabView的复杂逻辑，提供简洁的接口
 * 
 * 核心功能：
 * 1. 和一级tab强绑定，提供一级tab切换方法
 * 2. grid item刷新方法
 * 3. 获取当前二级tab功能（更新时使用）
 * 4. 获取对应segment的所有adapter功能
 * 5. 更新指定adapter的某个index的item（如脱、赠、赞）功能
 * 6. 注册业务方的item回调
 */
public class ChatTabGridView extends FrameLayout implements ChatTabGridContract.View {
    /**
     * Looked up once in init. Most public methods check it for null before using it, and fall back
     * to a no-op or a default value.
     */
    private TwoLevelTabView twoLevelTabView;
    private ProgressBar loadingView;
    /**
     * Starts as the ChatTabGridPresenter built in init and can be replaced by setPresenter. All
     * listener lambdas read this field when an event fires, so a replacement also receives later
     * events.
     */
    private ChatTabGridContract.Presenter presenter;
    /**
     * Receives tab-change and grid-click events after the presenter has handled them, plus the
     * refresh and load-more notifications.
     */
    private OnEventListener eventListener;
    /**
     * May be null. It is stored here so that adapters created after it is set still receive the
     * same predicate.
     */
    private ChatGridAdapter.ItemSelectionPredicate itemSelectionPredicate;
    /**
     * Business-side receiver for prop item callbacks. The forwarding listeners built in
     * setupAdapterListenerResolver read it at click time, so it can be set before or after
     * adapters exist.
     */
    private ChatGridAdapter.OnChatPropItemClickListener propItemClickListener;
    /**
     * Same late-read rule as propItemClickListener, but for outfit item callbacks.
     */
    private ChatGridAdapter.OnChatOutfitItemClickListener outfitItemListener;

    public ChatTabGridView(Context context) {
        super(context);
        init(context);
    }

    public ChatTabGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatTabGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this FrameLayout lets the following findViewById calls on this view find
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.chat_tab_grid_view, this, true);
        
        twoLevelTabView = findViewById(R.id.two_level_tab_view);
        loadingView = findViewById(R.id.loading_view);

        setupAdapterCreator();
        
        // 创建默认Presenter
        presenter = new ChatTabGridPresenter();
        // The presenter must exist before setupListeners runs, because every listener registered
        // there forwards to it.
        presenter.attachView(this);
        
        setupListeners();
    }
    
    /**
     * 设置自定义 Adapter 创建器
     * 使用默认的 ChatGridAdapter 实现
     */
    private void setupAdapterCreator() {
        if (twoLevelTabView != null) {
            // The method reference is bound to this view, so each adapter built through it picks
            // up whatever itemSelectionPredicate holds at creation time, not at registration time.
            twoLevelTabView.setAdapterCreator(this::createChatGridAdapter);
        }
    }

    /**
     * 创建 ChatGridAdapter 实例，并应用当前配置的条目可选状态回调
     */
    private ChatGridAdapter createChatGridAdapter(android.content.Context context, int primaryIndex, int secondaryIndex) {
        // The primary and secondary indices are baked into the adapter, so each tab segment gets
        // its own adapter instance.
        ChatGridAdapter adapter = new ChatGridAdapter(primaryIndex, secondaryIndex);
        adapter.setItemSelectionPredicate(itemSelectionPredicate);
        return adapter;
    }

    /**
     * 设置条目可选状态回调
     */
    public void setItemSelectionPredicate(ChatGridAdapter.ItemSelectionPredicate predicate) {
        this.itemSelectionPredicate = predicate;
        // 同时更新 TwoLevelTabView 的 AdapterCreator 和现有 Adapter 实例
        if (twoLevelTabView != null) {
            twoLevelTabView.setAdapterCreator(this::createChatGridAdapter);
        }
        // Adapters that already exist do not read the field again, so the new predicate, including
        // null, is pushed into each of them directly.
        applyItemSelectionPredicateToAllAdapters();
    }

    /**
     * Walks primary tabs from index 0 upward until findPrimaryTabDataByIndex returns null. For
     * each tab it visits every secondary index, and a null secondary list counts as one segment at
     * index 0. For example, three primaries with secondary lists of size 2, null and 4 visit
     * (0,0), (0,1), (1,0) and (2,0) through (2,3), then stop at index 3. Segments that have no
     * adapter yet return null and are skipped.
     */
    private void applyItemSelectionPredicateToAllAdapters() {
        if (twoLevelTabView == null) {
            return;
        }
        int primaryIndex = 0;
        while (true) {
            ai.enjoy.widgets.twoleveltabview.PrimaryTabData primaryTab = twoLevelTabView.findPrimaryTabDataByIndex(primaryIndex);
            if (primaryTab == null) {
                break;
            }
            // Defaulting to 1 still reaches the adapter at secondary index 0 for a primary tab
            // without a secondary list.
            int secondaryCount = 1;
            if (primaryTab.getSecondaryTabs() != null) {
                secondaryCount = primaryTab.getSecondaryTabs().size();
            }
            for (int secondaryIndex = 0; secondaryIndex < secondaryCount; secondaryIndex++) {
                ChatGridAdapter adapter = getChatGridAdapter(primaryIndex, secondaryIndex);
                if (adapter != null) {
                    adapter.setItemSelectionPredicate(itemSelectionPredicate);
                }
            }
            primaryIndex++;
        }
    }

    /**
     * 设置Presenter（用于依赖注入）
     */
    public void setPresenter(ChatTabGridPresenter presenter) {
        this.presenter = presenter;
        // A presenter set here is attached immediately. It receives events through the listener
        // lambdas because they read the presenter field each time.
        this.presenter.attachView(this);
    }
    
    public ChatTabGridContract.Presenter getPresenter() {
        return presenter;
    }

    /**
     * 设置 grid item 请求结果校验器。
     *
     * 用于在异步响应作用到 UI 前，
     * 判断该响应是否仍属于当前页面与业务目标。
     *
     * @param gridItemsResponseValidator 响应校验器
     */
    public void setGridItemsResponseValidator(GridItemsResponseValidator gridItemsResponseValidator) {
        if (presenter != null) {
            // Only the presenter held at this moment receives the validator. A presenter installed
            // later through setPresenter needs the validator set again.
            presenter.setGridItemsResponseValidator(gridItemsResponseValidator);
        }
    }

    /**
     * 初始化TabGrid
     * @param chatInteractiveType 交互模式
     * @param dataProvider 数据提供者
     */
    public void initialize(ChatInteractiveType chatInteractiveType,
                          PlaceInfoProvider dataProvider,
                          ChatInfoProvider chatInfoProvider,
                          boolean selfIsAnchor) {
        if (presenter != null) {
            // Data is not shown here. The presenter is expected to answer through View methods
            // such as setInitialData and showLoading.
            presenter.loadInitialData(chatInteractiveType, dataProvider, chatInfoProvider, selfIsAnchor);
        }
    }
    
    /**
     * 结合现有 selectPrimaryTabByCustomTypeId 选中一级 Tab
     */
    public void selectPrimaryTab(GridTabType tabType) {
        if (tabType == null || twoLevelTabView == null) return;
        // The tab is matched by its custom type id rather than by position, so the call still
        // works if the tab order differs. A null type is ignored.
        twoLevelTabView.selectPrimaryTabByCustomTypeId(tabType.getTypeId(), false);
    }

    /**
     * 设置已购装饰为空时展示的分类
     */
    public void setDecorationOwnedEmptyCategory(String category) {
        if (twoLevelTabView != null) {
            twoLevelTabView.setDecorationOwnedEmptyCategory(category);
        }
    }

    public void setDecorationOwnedEmptyShopListener(ChatOwnedEmptyView.OnBuyClickListener listener) {
        if (twoLevelTabView != null) {
            twoLevelTabView.setDecorationOwnedEmptyShopListener(listener);
        }
    }

    /**
     * 刷新一级tab下的最新和为我制作的二级tab的数据
     */
    public void refreshPrimaryLatestAndDesignedByMeTabGrids(GridTabType gridTabType) {
        if (presenter != null) {
            presenter.refreshPrimaryLatestAndDesignedByMeTabGrids(gridTabType);
        }
    }

    /**
     * 保持当前一级/二级Tab选中状态，仅刷新当前选中的Grid Items
     */
    public void refreshGridItemsKeepSelection() {
        if (presenter != null) {
            presenter.refreshGridItemsKeepSelection();
        }
    }
    
    /**
     * 获取当前一级/二级tab的index(更新时使用)
     */
    public int getCurrentPrimaryTabIndex() {
        // Returns 0 when there is no tab view, which cannot be told apart from a real first tab.
        return twoLevelTabView != null ? twoLevelTabView.getCurrentPrimaryTabIndex() : 0;
    }
    
    public int getCurrentSecondaryTabIndex() {
        return twoLevelTabView != null ? twoLevelTabView.getCurrentSecondaryTabIndex() : 0;
    }
    
    /**
     * 查找对应segment的adapter
     */
    public ChatGridAdapter getChatGridAdapter(int primaryIndex, int secondaryIndex) {
        if (twoLevelTabView == null) return null;
        // Null is a normal result. Every caller in this class treats null as "nothing to update"
        // and returns.
        return twoLevelTabView.findChatGridAdapter(primaryIndex, secondaryIndex);
    }

    /**
     * 判断指定一级tab是否为给定的业务类型（与 {@link GridTabType#getTypeId()} 一致）
     */
    public boolean isPrimaryTabType(int primaryIndex, GridTabType type) {
        if (twoLevelTabView == null || type == null) {
            return false;
        }
        ai.enjoy.widgets.twoleveltabview.PrimaryTabData primaryTab =
                twoLevelTabView.findPrimaryTabDataByIndex(primaryIndex);
        // An out-of-range index yields no PrimaryTabData and therefore false. Otherwise the result
        // is true only when the stored custom type id equals the enum's type id.
        return primaryTab != null && primaryTab.getCustomTypeId() == type.getTypeId();
    }

    /**
     * 在指定 tab 上保持唯一 placed；索引越界时不做处理
     */
    public void applySinglePlacedState(int primaryIndex, int secondaryIndex, int placedIndex) {
        // Marks exactly one ChatPropItemData as placed and clears the flag on every other prop
        // item in the segment. Items of other types are left untouched. For example, with prop
        // items 0 to 4 where item 1 is placed, placedIndex 3 flips item 1 to false and item 3 to
        // true, causing two notifyItemChanged calls. If the item at placedIndex is not a prop
        // item, all prop items end up unplaced.
        ChatGridAdapter adapter = getChatGridAdapter(primaryIndex, secondaryIndex);
        if (adapter == null || placedIndex < 0) {
            return;
        }
        int businessItemCount = adapter.getBusinessItemCount();
        // The bound is the adapter's business item count, so an index at or beyond it leaves every
        // flag as it was.
        if (placedIndex >= businessItemCount) {
            return;
        }
        for (int i = 0; i < businessItemCount; i++) {
            ai.enjoy.widgets.twoleveltabview.GridItemData data = adapter.getGridItemAt(i);
            if (data instanceof ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData) {
                ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData propItemData =
                        (ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData) data;
                boolean targetPlaced = (i == placedIndex);
                // Only changed items are redrawn, so calling this again with the same index
                // triggers no notifications.
                if (propItemData.isPlaced() != targetPlaced) {
                    propItemData.setPlaced(targetPlaced);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * 清除指定 tab 上的所有 placed 标记（不触发网络）
     */
    public void clearPlacedState(int primaryIndex, int secondaryIndex) {
        // Only prop items whose flag is currently true are changed and notified. An absent adapter
        // is ignored.
        ChatGridAdapter adapter = getChatGridAdapter(primaryIndex, secondaryIndex);
        if (adapter == null) {
            return;
        }
        int businessItemCount = adapter.getBusinessItemCount();
        for (int i = 0; i < businessItemCount; i++) {
            ai.enjoy.widgets.twoleveltabview.GridItemData data = adapter.getGridItemAt(i);
            if (data instanceof ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData) {
                ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData propItemData =
                        (ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData) data;
                if (propItemData.isPlaced()) {
                    propItemData.setPlaced(false);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * 清除某一级 tab 下所有二级 tab 的 placed 标记
     */
    public void clearPlacedStateForPrimaryTab(int primaryIndex) {
        if (twoLevelTabView == null) {
            return;
        }
        ai.enjoy.widgets.twoleveltabview.PrimaryTabData primaryTab =
                twoLevelTabView.findPrimaryTabDataByIndex(primaryIndex);
        // Unlike applyItemSelectionPredicateToAllAdapters, a null secondary list here means
        // nothing is cleared. It does not fall back to secondary index 0.
        if (primaryTab == null || primaryTab.getSecondaryTabs() == null) {
            return;
        }
        int secondaryCount = primaryTab.getSecondaryTabs().size();
        for (int si = 0; si < secondaryCount; si++) {
            clearPlacedState(primaryIndex, si);
        }
    }

    /**
     * 仅清除非已购装饰 tab 的 placed
     */
    public void clearLocalPlacedStateOnNonOwnedTabs() {
        if (twoLevelTabView == null) {
            return;
        }
        // Uses the same index walk as applyItemSelectionPredicateToAllAdapters, ending at the
        // first index with no PrimaryTabData. Tabs of type PRIMARY_DECORATE_OWNED keep their
        // placed flags, and all other tabs are cleared segment by segment.
        int primaryIndex = 0;
        while (true) {
            ai.enjoy.widgets.twoleveltabview.PrimaryTabData primaryTab =
                    twoLevelTabView.findPrimaryTabDataByIndex(primaryIndex);
            if (primaryTab == null) {
                break;
            }
            if (!isPrimaryTabType(primaryIndex, GridTabType.PRIMARY_DECORATE_OWNED)) {
                clearPlacedStateForPrimaryTab(primaryIndex);
            }
            primaryIndex++;
        }
    }
    
    /**
     * 设置事件监听
     */
    private void setupListeners() {
        // Tab切换监听
        twoLevelTabView.setOnTabChangeListener(new TwoLevelTabView.OnTabChangeListener() {
            @Override
            public void onPrimaryTabChanged(int primaryIndex) {
                if (presenter != null) {
                    // The presenter handles a tab switch before eventListener is told about it.
                    // The same order applies to secondary tab changes and grid clicks.
                    presenter.onPrimaryTabChanged(primaryIndex);
                }
                if (eventListener != null) {
                    eventListener.onPrimaryTabChanged(primaryIndex);
                }
            }
            
            @Override
            public void onSecondaryTabChanged(int primaryIndex, int secondaryIndex) {
                if (presenter != null) {
                    presenter.onSecondaryTabChanged(primaryIndex, secondaryIndex);
                }
                if (eventListener != null) {
                    eventListener.onSecondaryTabChanged(primaryIndex, secondaryIndex);
                }
            }
        });
        
        // 加载数据监听
        twoLevelTabView.setOnLoadDataListener(new TwoLevelTabView.onLoadDataListener() {
            @Override
            public void onLoadMore(int primaryIndex, int secondaryIndex) {
                if (presenter != null) {
                    // Paging requests go only to the presenter. The external listener learns the
                    // outcome later through notifyGridItemsLoadMore.
                    presenter.loadMore(primaryIndex, secondaryIndex);
                }
            }
            
            @Override
            public void onRefresh(int primaryIndex, int secondaryIndex) {
                if (presenter != null) {
                    // A pull-to-refresh reloads the same segment through refreshGridItems, always
                    // passing false as the third argument.
                    presenter.refreshGridItems(primaryIndex, secondaryIndex, false);
                }
            }
        });
        
        // Grid Item 点击监听
        twoLevelTabView.setOnGridItemClickListener((itemData, primaryIndex, secondaryIndex, position) -> {
            if (presenter != null) {
                // The presenter does not receive the clicked position; only eventListener gets it.
                presenter.onGridItemClick(itemData, primaryIndex, secondaryIndex);
            }
            if (eventListener != null) {
                eventListener.onGridItemClick(itemData, primaryIndex, secondaryIndex, position);
            }
        });
        
        // 设置 AdapterListenerResolver
        setupAdapterListenerResolver();
    }
    
    // ========== ChatTabGridContract.View 接口实现 ==========
    
    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(android.view.View.VISIBLE);
        }
    }
    
    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(android.view.View.GONE);
        }
    }
    
    @Override
    public void showError(String message) {
        // The message is shown as a short Toast tied to this view's context. Toast needs a Looper
        // thread, so callers must invoke this on the main thread.
        android.widget.Toast.makeText(getContext(), message, android.widget.Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void setInitialData(List<PrimaryTabData> primaryTabDataList) {
        // Unlike the paging methods below, this one and several other forwards dereference
        // twoLevelTabView without a null check.
        twoLevelTabView.setData(primaryTabDataList);
    }
    
    @Override
    public void refreshSecondaryTabs(int primaryIndex, List<SecondaryTabData> secondaryTabDataList) {
        twoLevelTabView.refreshSecondaryTabs(primaryIndex, secondaryTabDataList);
    }

    @Override
    public void refreshSecondaryTabsByCustomType(GridTabType tabType, List<SecondaryTabData> secondaryTabDataList) {
        // tabType is dereferenced directly, so a null type throws here instead of being ignored as
        // in selectPrimaryTab.
        twoLevelTabView.refreshSecondaryTabsByCustomTypeId(tabType.getTypeId(), secondaryTabDataList);
    }

    @Override
    public void refreshGridItems(int primaryIndex, int secondaryIndex, List<GridItemData> gridItemDataList, boolean isRefresh) {
        twoLevelTabView.refreshGridItems(primaryIndex, secondaryIndex, gridItemDataList, isRefresh);
    }

    @Override
    public void notifyGridItemsRefreshed(int primaryIndex, int secondaryIndex) {
        // These notifications change nothing in the UI. They only let eventListener react after a
        // refresh or load-more has been applied.
        if (eventListener != null) {
            eventListener.onGridItemsRefreshed(primaryIndex, secondaryIndex);
        }
    }

    @Override
    public void notifyGridItemsLoadMore(int primaryIndex, int secondaryIndex) {
        if (eventListener != null) {
            eventListener.onGridItemsLoadMore(primaryIndex, secondaryIndex);
        }
    }

    @Override
    public void addGridItems(int primaryIndex, int secondaryIndex, List<GridItemData> gridItemDataList) {
        twoLevelTabView.addGridItems(primaryIndex, secondaryIndex, gridItemDataList);
    }
    
    @Override
    public void clearAllData() {
        twoLevelTabView.clearAllData();
    }
    
    @Override
    public void finishRefreshing(int primaryIndex, int secondaryIndex) {
        if (twoLevelTabView != null) {
            twoLevelTabView.finishRefreshing(primaryIndex, secondaryIndex);
        }
    }
    
    @Override
    public void finishLoadMore(int primaryIndex, int secondaryIndex) {
        if (twoLevelTabView != null) {
            twoLevelTabView.finishLoadMore(primaryIndex, secondaryIndex);
        }
    }
    
    @Override
    public void showNoMoreData(int primaryIndex, int secondaryIndex) {
        if (twoLevelTabView != null) {
            twoLevelTabView.showNoMoreData(primaryIndex, secondaryIndex);
        }
    }
    
    @Override
    public void resetHasMore(int primaryIndex, int secondaryIndex) {
        if (twoLevelTabView != null) {
            twoLevelTabView.resetHasMore(primaryIndex, secondaryIndex);
        }
    }

    @Override
    public void setLoadMoreEnabled(int primaryIndex, int secondaryIndex, boolean enabled) {
        if (twoLevelTabView != null) {
            twoLevelTabView.setLoadMoreEnabled(primaryIndex, secondaryIndex, enabled);
        }
    }

    @Override
    public void showLoadMoreFailed(int primaryIndex, int secondaryIndex) {
        if (twoLevelTabView != null) {
            twoLevelTabView.showLoadMoreFailed(primaryIndex, secondaryIndex);
        }
    }

    @Override
    public Activity getActivity() {
        return UIUtil.getActivity(getContext());
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            // The presenter is detached first so it stops pushing into this view, then the tab
            // view releases its resources. No code in this class re-attaches the presenter on a
            // later attach; only setPresenter calls attachView after init.
            presenter.detachView();
        }
        if (twoLevelTabView != null) {
            twoLevelTabView.cleanup();
        }
    }

    /**
     * 获取敞开高度
     */
    int getAnimatedHeight() {
        // Returns the raw layout height, which can be a pixel size or a negative constant such as
        // MATCH_PARENT. It returns 0 before any layout params are assigned.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            return params.height;
        }

        return 0;
    }

    /**
     * 设置敞开高度
     */
    void setAnimatedHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Skips requestLayout when the height is unchanged. Without layout params the call does
        // nothing.
        if (params != null && params.height != height) {
            params.height = height;
            requestLayout();
        }
    }
    
    /**
     * 设置事件监听
     */
    public void setEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }
    
    /**
     * 设置 AdapterListenerResolver
     * 建立 TwoLevelTabView 和 ChatGridAdapter 的连接
     */
    private void setupAdapterListenerResolver() {
        if (twoLevelTabView != null) {
            // 创建 AdapterListenerResolver
            ai.enjoy.widgets.twoleveltabview.AdapterListenerResolver resolver = (adapter) -> {
                if (adapter instanceof ai.enjoy.business.chat.adapter.ChatGridAdapter) {
                    ai.enjoy.business.chat.adapter.ChatGridAdapter chatAdapter = (ai.enjoy.business.chat.adapter.ChatGridAdapter) adapter;

                    // 设置道具项目点击监听
                    chatAdapter.setOnChatPropItemClickListener(new ai.enjoy.business.chat.adapter.ChatGridAdapter.OnChatPropItemClickListener() {
                        @Override
                        public void onItemClick(ChatGridItemData itemData, int position, boolean isSelected) {
                            if (propItemClickListener != null) {
                                propItemClickListener.onItemClick(itemData, position, isSelected);
                            }
                        }

                        @Override
                        public void onGiveClick(ChatGridItemData itemData, int primaryIndex, int secondaryIndex, int position) {
                            if (presenter != null) {
                                presenter.onGiveClick(itemData, primaryIndex, secondaryIndex, position);
                            }
                            if (propItemClickListener != null) {
                                propItemClickListener.onGiveClick(itemData, primaryIndex, secondaryIndex, position);
                            }
                        }

                        @Override
                        public void onTipsClick(ChatGridItemData itemData, int position) {
                            if (propItemClickListener != null) {
                                propItemClickListener.onTipsClick(itemData, position);
                            }
                        }

                        @Override
                        public void onFavorClick(ChatGridItemData itemData, boolean isFavorited, int primaryIndex, int secondaryIndex) {
                            if (presenter != null) {
                                presenter.onFavorClick(itemData, isFavorited, primaryIndex, secondaryIndex);
                            }
                            if (propItemClickListener != null) {
                                propItemClickListener.onFavorClick(itemData, isFavorited, primaryIndex, secondaryIndex);
                            }
                        }

                        @Override
                        public void onAddClick(ChatGridItemData itemData, int position) {
                            if (propItemClickListener != null) {
                                propItemClickListener.onAddClick(itemData, position);
                            }
                        }
                    });

                    // 设置形象套装项目点击监听
                    chatAdapter.setOnChatOutfitItemClickListener(new ai.enjoy.business.chat.adapter.ChatGridAdapter.OnChatOutfitItemClickListener() {
                        @Override
                        public void onChangeClick(ChatOutfitItemData itemData, int primaryIndex, int secondaryIndex) {
                            if (presenter != null) {
                                presenter.onChangeClick(itemData, primaryIndex, secondaryIndex);
                            }
                            if (outfitItemListener != null) {
                                outfitItemListener.onChangeClick(itemData, primaryIndex, secondaryIndex);
                            }
                        }

                        @Override
                        public void onItemClick(ChatOutfitItemData itemData, boolean isSelected) {
                            if (outfitItemListener != null) {
                                outfitItemListener.onItemClick(itemData, isSelected);
                            }
                        }

                        @Override
                        public void onFavorClick(ChatOutfitItemData itemData, boolean isFavorited, int primaryIndex, int secondaryIndex) {
                            if (presenter != null) {
                                presenter.onFavorClick(itemData, isFavorited, primaryIndex, secondaryIndex);
                            }
                            if (outfitItemListener != null) {
                                outfitItemListener.onFavorClick(itemData, isFavorited, primaryIndex, secondaryIndex);
                            }
                        }

                        @Override
                        public void onAddClick(ChatGridItemData itemData, int position) {
                            if (outfitItemListener != null) {
                                outfitItemListener.onAddClick(itemData, position);
                            }
                        }
                    });
                }
            };
            
            // 设置业务监听器到 TwoLevelTabView
            twoLevelTabView.setBusinessListener(resolver);
        }
    }
    
    /**
     * 设置道具项目点击监听器
     */
    public void setOnChatPropItemClickListener(ai.enjoy.business.chat.adapter.ChatGridAdapter.OnChatPropItemClickListener listener) {
        this.propItemClickListener = listener;
    }
    
    /**
     * 设置形象套装项目点击监听器
     */
    public void setOnChatOutfitItemClickListener(ai.enjoy.business.chat.adapter.ChatGridAdapter.OnChatOutfitItemClickListener listener) {
        this.outfitItemListener = listener;
    }
    
    /**
     * 事件监听接口
     */
    public interface OnEventListener extends OnGridItemClickListener {
        void onPrimaryTabChanged(int primaryIndex);
        void onSecondaryTabChanged(int primaryIndex, int secondaryIndex);
        default void onGridItemsRefreshed(int primaryIndex, int secondaryIndex) {}
        default void onGridItemsLoadMore(int primaryIndex, int secondaryIndex) {}
    }
}
