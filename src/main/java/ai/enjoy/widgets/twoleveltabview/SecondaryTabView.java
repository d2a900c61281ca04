/*
 * Shows one second-level tab as a three-column grid that can be pulled to refresh and scrolled to
 * load more, with two empty-state views as alternatives to the grid. Items arrive through setData,
 * refreshGridItems or addGridItems. refreshGridItems and configureDecorationOwnedEmpty then choose
 * whether the grid, the generic empty view or the decoration "not owned" view is visible. Touch
 * events reach the refresh helper only after setupRefreshLoadMore has built it, and its callbacks
 * are forwarded to the outer listener tagged with the stored primary and secondary indices.
 * Detaching cleans up the helper and listener; reattaching rebuilds the helper and restores the
 * listener if they existed at detach.
 */
package ai.enjoy.widgets.twoleveltabview;

import ai.enjoy.R;
import ai.enjoy.business.chat.widget.tabgrid.GridTabType;
import ai.enjoy.business.chat.widget.tabgrid.items.ChatOwnedEmptyView;
import ai.enjoy.business.chat.widget.tabgrid.items.UGCEmptyItemView;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.pulltorefresh.PullToLoadHeaderView;
import ai.enjoy.widgets.pulltorefresh.PullToRefreshLoadMoreHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SecondaryTabView extends FrameLayout {

    private PullToRefreshLoadMoreHelper pullToRefreshLoadMoreHelper;
    private RecyclerView recyclerView;

    private UGCEmptyItemView ugcEmptyView;

    /** 装扮「未拥有」空态视图 */
    private ChatOwnedEmptyView decorationOwnedEmptyView;
    /**
     * When true, an empty list shows decorationOwnedEmptyView instead of ugcEmptyView.
     */
    private boolean decorationOwnedEmptyEnabled;
    /**
     * Kept together with the shop listener below so updateEmptyStateVisibility can re-apply both
     * every time the decoration empty view is shown.
     */
    private String decorationOwnedEmptyCategorySlug;
    private ChatOwnedEmptyView.OnBuyClickListener decorationOwnedEmptyShopListener;

    private PullToLoadHeaderView headerView;

    private GridAdapter gridAdapter;
    private OnRefreshLoadMoreListener onRefreshLoadMoreListener;
    /**
     * Set in onDetachedFromWindow and cleared in onAttachedToWindow, so the helper and listener
     * survive a detach/attach cycle even though cleanup nulls them.
     */
    private boolean restoreRefreshOnAttach;
    private OnRefreshLoadMoreListener detachedRefreshLoadMoreListener;

    private SecondaryTabData secondaryTabData;

    private AdapterCreator adapterCreator;
    
    /**
     * Both stay 0 until setData; they are passed to adapter creation and to every refresh and
     * load-more callback.
     */
    private int primaryIndex;
    private int secondaryIndex;

    public SecondaryTabView(@NonNull Context context) {
        super(context);
        init(context);
    }
    public SecondaryTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public SecondaryTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.secondary_tab_view, this, true);
        recyclerView = findViewById(R.id.recycler_view);
        ugcEmptyView = findViewById(R.id.ugc_empty_view);
        decorationOwnedEmptyView = findViewById(R.id.decoration_owned_empty_view);

        // Runs from the constructor, before any setter, so adapterCreator is still null here and
        // the default GridAdapter(0, 0) is always created first.
        setupRecyclerView();
    }

    /**
     * 配置装扮「未拥有」空态；已有数据时会立即刷新空态展示。
     */
    public void configureDecorationOwnedEmpty(boolean enabled,
                                              String ownedEmptyCategorySlug,
                                              ChatOwnedEmptyView.OnBuyClickListener shopListener) {
        // The buy listener is installed even when disabled, but the home style and slug are
        // applied only when enabled.
        this.decorationOwnedEmptyEnabled = enabled;
        this.decorationOwnedEmptyCategorySlug = ownedEmptyCategorySlug;
        this.decorationOwnedEmptyShopListener = shopListener;
        if (decorationOwnedEmptyView != null) {
            decorationOwnedEmptyView.setOnBuyClickListener(shopListener);
            if (enabled) {
                decorationOwnedEmptyView.applyHomeOwnedEmptyStyle();
                decorationOwnedEmptyView.setOwnedEmptyCategorySlug(ownedEmptyCategorySlug);
            }
        }
        // Re-evaluates the empty state from the data stored by setData, not from the adapter's
        // current items; before setData this step is skipped.
        if (secondaryTabData != null) {
            updateEmptyStateVisibility(secondaryTabData.getGridItems());
        }
    }

    /** 同步空态所属 categorySlug。 */
    public void updateDecorationOwnedEmptyCategory(String slug) {
        // Stored even when disabled, so a later enable or empty-state refresh uses the newest
        // slug.
        this.decorationOwnedEmptyCategorySlug = slug;
        if (decorationOwnedEmptyEnabled && decorationOwnedEmptyView != null) {
            decorationOwnedEmptyView.setOwnedEmptyCategorySlug(slug);
        }
    }

    private void setupRecyclerView() {
        if (adapterCreator != null) {
            gridAdapter = adapterCreator.createAdapter(getContext(), primaryIndex, secondaryIndex);
        } else {
            gridAdapter = new GridAdapter(primaryIndex, secondaryIndex);
        }
        // The span lookup reads the gridAdapter field on every call, so it follows whichever
        // adapter recreateAdapter installs later. For example, a type-1 item takes all 3 columns
        // and the next item starts a new row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 视图类型 1 占满整行
                if (gridAdapter.getItemViewType(position) == 1) {
                    return 3;
                } 
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(gridAdapter);
    }

    public void setupRefreshLoadMore() {
        // Each call replaces any earlier helper and header with new ones; ViewHolder.bind calls
        // this on every bind.
        pullToRefreshLoadMoreHelper = new PullToRefreshLoadMoreHelper(
                recyclerView
        );

        pullToRefreshLoadMoreHelper.setParameters(100.0f, 150.0f, 2.0f);
        // The header stays hidden until the user pulls.
        pullToRefreshLoadMoreHelper.setShowHeaderInitially(false);
        headerView = new PullToLoadHeaderView(getContext(), 300.0f);
        pullToRefreshLoadMoreHelper.setHeaderView(headerView);

        pullToRefreshLoadMoreHelper.setOnRefreshLoadMoreListener(new PullToRefreshLoadMoreHelper.OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh() {
                // The listener field is read when the event fires, so one set after this setup
                // still receives events; after cleanup it is null and events are dropped.
                if (onRefreshLoadMoreListener != null) {
                    onRefreshLoadMoreListener.onRefresh(primaryIndex, secondaryIndex);
                }
            }

            @Override
            public void onLoadMore() {
                if (onRefreshLoadMoreListener != null) {
                    onRefreshLoadMoreListener.onLoadMore(primaryIndex, secondaryIndex);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Without a helper, or when it declines, interception falls back to FrameLayout so the
        // RecyclerView scrolls normally.
        if (pullToRefreshLoadMoreHelper != null && pullToRefreshLoadMoreHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same fallback as interception: unhandled events go to the default FrameLayout handling.
        if (pullToRefreshLoadMoreHelper != null && pullToRefreshLoadMoreHelper.handleTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setData(SecondaryTabData secondaryTabData, int primaryIndex, int secondaryIndex) {
        this.secondaryTabData = secondaryTabData;
        this.primaryIndex = primaryIndex;
        this.secondaryIndex = secondaryIndex;

        // The indices are pushed to the adapter, but items are replaced only for non-null data, so
        // null keeps the previous items. Empty-state visibility is not changed here.
        if (gridAdapter != null) {
            gridAdapter.setPrimaryIndex(primaryIndex);
            gridAdapter.setSecondaryIndex(secondaryIndex);
            
            if (secondaryTabData != null) {
                gridAdapter.setItems(secondaryTabData.getGridItems());
            }
        }
        applyContentPaddingFromData();
    }

    /** 按 {@link SecondaryTabData} 写入顶部 padding。 */
    public void applyContentPaddingFromData() {
        // A minimum of 0 means no lower bound, so the result is either the data's explicit value
        // or the 47dp default.
        applyContentTopPaddingWithHeader(0);
    }

    /**
     * 设置内容区顶部间距：优先使用业务下发值，否则使用默认值。
     *
     * @param minContentTopPaddingPx 内容顶部最小 padding，为 0 时不限制
     */
    public void applyContentTopPaddingWithHeader(int minContentTopPaddingPx) {
        if (recyclerView == null) return;
        int paddingTop;
        // An explicit value from the data wins outright and ignores the minimum.
        if (secondaryTabData != null && secondaryTabData.hasExplicitContentPaddingTopDp()) {
            paddingTop = DensityUtil.dpToPx(getContext(), secondaryTabData.getContentPaddingTopDp());
        } else {
            int defaultPaddingTop = DensityUtil.dpToPx(getContext(), 47.0f);
            // Example: at density 2 the default is 94px, so a minimum of 200px gives 200, while a
            // minimum of 0 gives 94.
            paddingTop = Math.max(defaultPaddingTop, minContentTopPaddingPx);
            // Falls back to the default if the computed value is not positive.
            if (paddingTop <= 0) paddingTop = defaultPaddingTop;
        }
        setContentTopPadding(paddingTop);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        if (pullToRefreshLoadMoreHelper != null) {
            pullToRefreshLoadMoreHelper.setLoadMoreEnabled(enabled);
        }
    }

    /**
     * 停止下拉刷新，并重新启用加载更多。
     * 一般在列表刷新完成后调用。
     */
    public void finishRefreshing() {
        if (pullToRefreshLoadMoreHelper != null) {
            // Load-more is enabled again after the refresh ends, so an earlier
            // setLoadMoreEnabled(false) does not outlast a refresh.
            pullToRefreshLoadMoreHelper.finishRefreshing(true);
            pullToRefreshLoadMoreHelper.setLoadMoreEnabled(true);
        }
    }

    /**
     * 加载更多成功后调用。
     */
    public void finishLoadMore() {
        if (pullToRefreshLoadMoreHelper != null) {
            pullToRefreshLoadMoreHelper.finishLoadMore();
        }
    }

    /**
     * 加载更多失败后调用。
     */
    public void loadMoreFailed() {
        if (pullToRefreshLoadMoreHelper != null) {
            pullToRefreshLoadMoreHelper.loadMoreFailed();
        }
    }

    /**
     * 标记当前 Tab 是否还有更多数据。
     */
    public void setHasMore(boolean hasMore) {
        if (pullToRefreshLoadMoreHelper != null) {
            pullToRefreshLoadMoreHelper.setHasMore(hasMore);
        }
    }

    /**
     * 暴露刷新/加载助手实例，便于外层做更细粒度状态控制。
     */
    public PullToRefreshLoadMoreHelper getPullToRefreshLoadMoreHelper() {
        return pullToRefreshLoadMoreHelper;
    }

    /**
     * 设置刷新/加载更多事件监听，回调会带上当前 primary/secondary 下标。
     */
    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.onRefreshLoadMoreListener = listener;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 设置内容区顶部 padding。
     */
    public void setContentTopPadding(int paddingTopPx) {
        if (recyclerView == null) return;
        // Only the top padding changes; left, right and bottom are read back so they are kept.
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                paddingTopPx,
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom()
        );
    }

    public GridAdapter getGridAdapter() {
        return gridAdapter;
    }

    /** 设置适配器创建器，用于业务层扩展自定义 Adapter，设置后会立即重新创建 Adapter */
    public void setAdapterCreator(AdapterCreator adapterCreator) {
        // Recreation uses the indices already stored, so setData should come first for the new
        // adapter to get the right ones.
        this.adapterCreator = adapterCreator;
        //使用当前存储的 primaryIndex 和 secondaryIndex 重新创建 adapter
        recreateAdapter();
    }

    private void recreateAdapter() {
        // A null creator leaves the current adapter in place.
        if (adapterCreator == null || recyclerView == null) {
            return;
        }
        //先保存当前数据
        ArrayList<GridItemData> currentItems = null;
        if (gridAdapter != null) {
            // Snapshots the old items into a new list before the adapter is replaced, so the new
            // adapter does not share the old adapter's list object.
            currentItems = new ArrayList<>(gridAdapter.items);
        }

        gridAdapter = adapterCreator.createAdapter(getContext(), primaryIndex, secondaryIndex);

        //恢复保存的数据
        if (currentItems != null && !currentItems.isEmpty()) {
            gridAdapter.setItems(currentItems);
        }

        recyclerView.setAdapter(gridAdapter);
        // Padding is re-applied after the swap.
        applyContentPaddingFromData();
    }

    public void setOnGridItemClickListener(GridAdapter.OnItemClickListener listener) {
        // Only affects the adapter installed now; a later setAdapterCreator needs the listener set
        // again.
        if (gridAdapter != null) {
            gridAdapter.setOnItemClickListener(listener);
        }
    }

    /**
     * 交给 resolver 为 GridAdapter 设置监听器，用于业务层扩展监听器
     */
    public void setBusinessListener(AdapterListenerResolver resolver) {
        if (resolver != null && gridAdapter != null) {
            resolver.resolveAdapter(gridAdapter);
        }
    }

    /**
     * 刷新 Grid 项数据（用于选中变化等），不改变外层刷新/加载状态。
     */
    public void refreshGridItems(List<GridItemData> itemData, boolean clearSelection) {
        if (gridAdapter != null) {
            gridAdapter.setItems(itemData);
            if (clearSelection) {
                // -1 marks no selected cell.
                gridAdapter.setSelectedPosition(-1);
            }
            // Runs only when an adapter exists, and uses the list just passed in.
            updateEmptyStateVisibility(itemData);
        }
    }

    /**
     * 二级 Tab：列表为空时展示空视图；类型为 {@link GridTabType#SECONDARY_OUTFIT_LIKED_BY_ME} 时，
     * {@link UGCEmptyItemView} 使用装扮样式。
     */
    private void updateEmptyStateVisibility(List<GridItemData> itemData) {
        // A null list counts as empty. There are three outcomes: the decoration empty view, the
        // UGC empty view, or the grid.
        boolean isEmpty = itemData == null || itemData.isEmpty();
        // The decoration view takes priority only when it is enabled and present in the layout.
        // Its style, slug and listener are re-applied on each show, so earlier configuration
        // changes take effect.
        if (isEmpty && decorationOwnedEmptyEnabled && decorationOwnedEmptyView != null) {
            ugcEmptyView.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
            decorationOwnedEmptyView.applyHomeOwnedEmptyStyle();
            decorationOwnedEmptyView.setOwnedEmptyCategorySlug(decorationOwnedEmptyCategorySlug);
            decorationOwnedEmptyView.setOnBuyClickListener(decorationOwnedEmptyShopListener);
            decorationOwnedEmptyView.setVisibility(VISIBLE);
            return;
        }
        if (decorationOwnedEmptyView != null) {
            decorationOwnedEmptyView.setVisibility(GONE);
        }
        if (isEmpty) {
            // The outfit style is used only when the tab's custom type id equals
            // SECONDARY_OUTFIT_LIKED_BY_ME; with no data it is off.
            ugcEmptyView.setIsOutfit(
                    secondaryTabData != null
                            && GridTabType.SECONDARY_OUTFIT_LIKED_BY_ME.getTypeId()
                            == secondaryTabData.getCustomTypeId());
            ugcEmptyView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        } else {
            ugcEmptyView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        }
    }

    /** @deprecated 语义更准确请使用 {@link #refreshGridItems(List, boolean)} */
    @Deprecated
    public void updateData(List<GridItemData> itemData) {
        refreshGridItems(itemData, false);
    }

    public void addGridItems(List<GridItemData> moreItems) {
        if (gridAdapter != null) {
            // Appends without re-checking empty state, so adding to an empty tab leaves any empty
            // view visible until refreshGridItems runs.
            gridAdapter.addItems(moreItems);
        }

    }

    /** @deprecated 请使用 {@link #addGridItems(List)} */
    @Deprecated
    public void addData(List<GridItemData> moreItems) {
        addGridItems(moreItems);
    }

    public void clearAllData() {
        if (gridAdapter != null) {
            // Only the adapter's items are cleared; the visibility of the empty views is not
            // changed.
            gridAdapter.clearItems();
        }
    }

    /**
     * The indices identify which tab's list asked for data.
     */
    public interface OnRefreshLoadMoreListener {
        void onRefresh(int primaryIndex, int secondaryIndex);

        void onLoadMore(int primaryIndex, int secondaryIndex);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The helper is rebuilt only if one existed at detach and none has been created since. A
        // listener set while detached is kept instead of the saved one.
        if (restoreRefreshOnAttach && pullToRefreshLoadMoreHelper == null) {
            setupRefreshLoadMore();
        }
        if (onRefreshLoadMoreListener == null) {
            onRefreshLoadMoreListener = detachedRefreshLoadMoreListener;
        }
        // The saved state is used once; a later attach without a detach in between restores
        // nothing.
        restoreRefreshOnAttach = false;
        detachedRefreshLoadMoreListener = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both values must be saved before cleanup, because cleanup nulls them.
        restoreRefreshOnAttach = pullToRefreshLoadMoreHelper != null;
        detachedRefreshLoadMoreListener = onRefreshLoadMoreListener;
        //清理刷新加载助手
        cleanup();
    }

    /**
     * 清理刷新加载助手和所有相关资源
     * 当 view 被移除或不使用时调用
     */
    public void cleanup() {
        // After this the view still shows its grid, but touches get default handling and refresh
        // events go nowhere until setupRefreshLoadMore and a listener are set again. Called
        // directly, it saves nothing for restore on attach.
        if (pullToRefreshLoadMoreHelper != null) {
            pullToRefreshLoadMoreHelper.cleanup();
            pullToRefreshLoadMoreHelper = null;
        }
        //清空监听器引用
        onRefreshLoadMoreListener = null;
        //清空其他引用
        headerView = null;
    }
}
