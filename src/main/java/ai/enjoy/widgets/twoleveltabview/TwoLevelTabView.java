/*
 * Hosts a two-level tab UI: a TabLayout of primary tabs bound to a ViewPager2 whose pages are
 * PrimaryTabView instances, each with its own secondary tabs and grid. setData builds a
 * PrimaryViewAdapter from the primary tab list, gives it the listeners, adapter creator and
 * resolver already stored, attaches a TabLayoutMediator and registers a page callback. Callers
 * push data and loading state back in by primary and secondary index. Each such method checks the
 * index against primaryTabs, updates the stored model where it applies, finds the bound
 * PrimaryTabView through the pager's internal RecyclerView, and forwards the change. Listener
 * setters work before or after setData, since stored fields are copied onto each new adapter and
 * setters also push to an existing one.
 */
package ai.enjoy.widgets.twoleveltabview;

import ai.enjoy.R;
import ai.enjoy.business.chat.adapter.ChatGridAdapter;
import ai.enjoy.business.chat.widget.tabgrid.GridTabType;
import ai.enjoy.business.chat.widget.tabgrid.items.ChatOwnedEmptyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class TwoLevelTabView extends LinearLayout {

    private TabLayout primaryTabLayout;

    private ViewPager2 primaryViewPager;

    /**
     * Created and attached again by every setupPrimaryViewPager call; cleanup detaches it and sets
     * it to null.
     */
    private TabLayoutMediator primaryTabLayoutMediator;

    /**
     * Kept so a later setData can unregister the previous callback before adding a new one, and so
     * cleanup can remove it.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * Null until setData and again after cleanup; each setter checks it to decide whether to push
     * its value to the adapter right away.
     */
    private PrimaryViewAdapter primaryViewAdapter;

    /**
     * setData stores the caller's list reference rather than a copy, and replaces null with an
     * empty list, so every index method can call size() without a null check.
     */
    private List<PrimaryTabData> primaryTabs;

    private OnTabChangeListener onTabChangeListener;

    /**
     * Receives refresh and load-more requests from any secondary tab, and is read at call time by
     * the secondary listener that setData installs.
     */
    private onLoadDataListener onLoadDataListener;

    private OnGridItemClickListener onGridItemClickListener;

    private AdapterCreator adapterCreator;

    private AdapterListenerResolver adapterListenerResolver;

    /** 微装饰「总览」空态替换；在 {@link #setDecorationOwnedEmptyCategory} / {@link #setDecorationOwnedEmptyShopListener} 中应用（与 {@link #setOnLoadDataListener} 一致是可选配置，不要求在 setData 前）。 */
    private String decorationOwnedEmptyCategorySlug;
    /**
     * Passed together with the slug to the decoration-owned page each time either of the two
     * values is set.
     */
    private ChatOwnedEmptyView.OnBuyClickListener decorationOwnedEmptyShopListener;

    /**
     * Updated by the page callback, and returned by getCurrentPrimaryTabIndex only when
     * primaryViewPager is null.
     */
    private int currentPrimaryIndex = 0;

    public TwoLevelTabView(Context context) {
        super(context);
        init();
    }

    public TwoLevelTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwoLevelTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. It inflates the layout with attachToRoot true, so the tab
     * layout and pager become children of this view, and starts primaryTabs empty so index methods
     * return early before setData.
     */
    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.two_level_tab_view, this, true);
        primaryTabLayout = findViewById(R.id.primary_tab_layout);
        primaryViewPager = findViewById(R.id.primary_view_pager);
        primaryTabs = new ArrayList<>();
    }

    /**
     * Replaces the whole primary tab set and rebuilds the adapter, mediator and page callback.
     * Example: three tabs give an offscreen page limit of 3 and select page 0.
     */
    public void setData(List<PrimaryTabData> primaryTabs) {
        this.primaryTabs = primaryTabs != null ? primaryTabs : new ArrayList<>();
        setupPrimaryViewPager();
    }

    public int getCurrentPrimaryTabIndex() {
        if (primaryViewPager != null) {
            // The pager's live position is preferred; the cached index is only a fallback.
            return primaryViewPager.getCurrentItem();
        }
        return currentPrimaryIndex;
    }

    /**
     * Returns 0 when the current primary page has no bound holder, for example before setData, so
     * 0 is also the result for a missing view.
     */
    public int getCurrentSecondaryTabIndex() {
        int primaryIndex = getCurrentPrimaryTabIndex();
        PrimaryTabView primaryTabView = findPrimaryTabView(primaryIndex);
        if (primaryTabView != null) {
            return primaryTabView.getCurrentSecondaryIndex();
        }
        return 0;
    }

    /**
     * 通过第一级和第二级索引获取ChatGridAdapter
     * @param primaryIndex 第一级Tab索引
     * @param secondaryIndex 第二级Tab索引
     * @return ChatGridAdapter实例，如果不存在或类型不匹配则返回null
     */
    public ChatGridAdapter findChatGridAdapter(int primaryIndex, int secondaryIndex) {
        PrimaryTabView primaryTabView = findPrimaryTabView(primaryIndex);
        if (primaryTabView == null) {
            return null;
        }
        SecondaryTabView secondaryTabView = primaryTabView.getSecondaryTabViewAt(secondaryIndex);
        if (secondaryTabView == null) {
            return null;
        }
        // A secondary tab may hold a GridAdapter that is not a ChatGridAdapter; that case yields
        // null, just like a missing tab.
        GridAdapter adapter = secondaryTabView.getGridAdapter();
        if (adapter instanceof ChatGridAdapter) {
            return (ChatGridAdapter) adapter;
        }
        return null;
    }

    /**
     * 根据一级 Tab 的主语义类型 id 选中对应页。
     * @param customTypeId {@link ai.enjoy.business.chat.widget.tabgrid.GridTabType} 的 typeId
     * @param smooth 是否平滑滚动
     */
    public void selectPrimaryTabByCustomTypeId(int customTypeId, boolean smooth) {
        if (primaryTabs == null || primaryTabs.isEmpty()) {
            return;
        }
        // A linear scan keeps the first matching tab and skips null entries. Example: type ids [5,
        // 7, 7] with 7 select index 1; with no match the pager is left as it was.
        int index = -1;
        for (int i = 0; i < primaryTabs.size(); i++) {
            PrimaryTabData d = primaryTabs.get(i);
            if (d != null && d.getCustomTypeId() == customTypeId) {
                index = i;
                break;
            }
        }
        if (index < 0 || primaryViewPager == null) {
            return;
        }
        primaryViewPager.setCurrentItem(index, smooth);
    }

    /**
     * Builds a fresh adapter on each call, so pages from the previous adapter are replaced. It
     * relies on init having found the tab layout and pager.
     */
    private void setupPrimaryViewPager() {
        primaryViewAdapter = new PrimaryViewAdapter(primaryTabs);

        // 给 Adapter 设置 listener（如果已经设置了）
        setupPrimaryViewAdapterListeners();

        // Listeners are installed before setAdapter, so the first pages the pager binds already
        // have them.
        primaryViewPager.setAdapter(primaryViewAdapter);
        // Primary pages change only through tab taps routed by the mediator or through
        // setCurrentItem, not by swiping.
        primaryViewPager.setUserInputEnabled(false);

        // 设置预加载数量，预加载所有 PrimaryTabView
        if (!primaryTabs.isEmpty()) {
            // A limit equal to the page count keeps every PrimaryTabView bound, so
            // findPrimaryTabView can reach pages that are off screen. An empty list skips the call
            // because ViewPager2 rejects a limit of 0.
            primaryViewPager.setOffscreenPageLimit(primaryTabs.size());
        }

        primaryTabLayoutMediator = new TabLayoutMediator(primaryTabLayout, primaryViewPager, (tab, position) -> {
            // The guard keeps the mediator from reading past the list if it asks for a position
            // the list does not have.
            if (position < primaryTabs.size()) {
                tab.setText(primaryTabs.get(position).getTitle());
            }
        });
        primaryTabLayoutMediator.attach();

        // Removing the previous callback first stops repeated setData calls from stacking
        // callbacks that would each notify the listener.
        if (pageChangeCallback != null) {
            primaryViewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPrimaryIndex = position;

                if (onTabChangeListener != null) {
                    onTabChangeListener.onPrimaryTabChanged(position);
                }
            }
        };
        primaryViewPager.registerOnPageChangeCallback(pageChangeCallback);

        // Jumps to page 0 without animation after every rebuild.
        if (primaryTabs.size() > 0) {
            primaryViewPager.setCurrentItem(0, false);
        }
    }

    /**
     * 设置 PrimaryViewAdapter 的监听器
     */
    private void setupPrimaryViewAdapterListeners() {
        if (primaryViewAdapter == null) {
            return;
        }

        // 设置 AdapterCreator
        if (adapterCreator != null) {
            primaryViewAdapter.setAdapterCreator(adapterCreator);
        }

        // 设置混合解析器
        if (adapterListenerResolver != null) {
            primaryViewAdapter.setAdapterListenerResolver(adapterListenerResolver);
        }

        // 设置二级 Tab 监听器（合并 OnTabChangeListener 和 onLoadDataListener）
        primaryViewAdapter.setOnSecondaryTabChangeListener(new PrimaryTabView.OnSecondaryTabChangeListener() {
            @Override
            public void onSecondaryTabSelected(int primaryIndex, int secondaryIndex) {
                if (onTabChangeListener != null) {
                    onTabChangeListener.onSecondaryTabChanged(primaryIndex, secondaryIndex);
                }
            }

            @Override
            public void onRefresh(int primaryIndex, int secondaryIndex) {
                if (onLoadDataListener != null) {
                    onLoadDataListener.onRefresh(primaryIndex, secondaryIndex);
                }
            }

            @Override
            public void onLoadMore(int primaryIndex, int secondaryIndex) {
                if (onLoadDataListener != null) {
                    onLoadDataListener.onLoadMore(primaryIndex, secondaryIndex);
                }
            }
        });

        // 设置网格项点击监听器
        primaryViewAdapter.setOnGridItemClickListener(new OnGridItemClickListener() {
            @Override
            public void onGridItemClick(GridItemData item, int primaryIndex, int secondaryIndex, int position) {
                if (onGridItemClickListener != null) {
                    onGridItemClickListener.onGridItemClick(item, primaryIndex, secondaryIndex, position);
                }
            }
        });

        // 传递 EmptyActionListener
        primaryViewAdapter.setEmptyActionListener(new ChatOwnedEmptyView.OnBuyClickListener() {
            @Override
            public void onBuyClick() {
                // 切换到第一个 Tab（index = 0）
                primaryViewPager.setCurrentItem(0);
            }
        });
    }

    /**
     * Tears down in reverse order of setup: detach the mediator, drop the page callback, let the
     * adapter recycle holders still attached to the pager's RecyclerView, then clear the pager's
     * adapter. primaryTabs is kept, and because primaryViewAdapter becomes null the setters only
     * store values until setData runs again.
     */
    public void cleanup() {
        if (primaryTabLayoutMediator != null) {
            primaryTabLayoutMediator.detach();
            primaryTabLayoutMediator = null;
        }

        if (pageChangeCallback != null && primaryViewPager != null) {
            primaryViewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback = null;
        }
        if (primaryViewAdapter != null && primaryViewPager != null) {
            // Can be null if the pager's first child is not a RecyclerView; it is still passed to
            // the adapter.
            RecyclerView recyclerView = getPrimaryPagerRecyclerView();
            primaryViewAdapter.recycleAllAttachedHolders(recyclerView);
            primaryViewPager.setAdapter(null);
        }
        primaryViewAdapter = null;
    }

    /**
     * ViewPager2 keeps its pages in an internal RecyclerView as its first child; this returns that
     * child, or null if the child is something else.
     */
    private RecyclerView getPrimaryPagerRecyclerView() {
        if (primaryViewPager == null) {
            return null;
        }
        View child = primaryViewPager.getChildAt(0);
        if (child instanceof RecyclerView) {
            return (RecyclerView) child;
        }
        return null;
    }

    /**
     * Returns a page's view only while its holder is bound at that adapter position. A null result
     * means there is no bound page, and every caller then skips the view update.
     */
    private PrimaryTabView findPrimaryTabView(int primaryIndex) {
        if (primaryViewPager == null) {
            return null;
        }
        RecyclerView rv = (RecyclerView) primaryViewPager.getChildAt(0);
        if (rv != null) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(primaryIndex);
            if (holder instanceof PrimaryViewAdapter.PrimaryViewHolder) {
                PrimaryViewAdapter.PrimaryViewHolder primaryViewHolder = (PrimaryViewAdapter.PrimaryViewHolder) holder;
                return primaryViewHolder.getPrimaryTabView();
            }
        }
        return null;
    }

    /**
     * Stores the listener for the page callback and for secondary events. If an adapter exists, it
     * also installs a new secondary listener that calls this listener directly, while load events
     * still read onLoadDataListener at call time. Passing null only clears the field and leaves
     * the adapter's listener in place.
     */
    public void setOnTabChangeListener(OnTabChangeListener listener) {

        this.onTabChangeListener = listener;

        if (primaryViewAdapter != null && listener != null) {
            primaryViewAdapter.setOnSecondaryTabChangeListener(new PrimaryTabView.OnSecondaryTabChangeListener() {
                @Override
                public void onSecondaryTabSelected(int primaryIndex, int secondaryIndex) {
                    listener.onSecondaryTabChanged(primaryIndex, secondaryIndex);
                }

                @Override
                public void onRefresh(int primaryIndex, int secondaryIndex) {
                    if (onLoadDataListener != null) {
                        onLoadDataListener.onRefresh(primaryIndex, secondaryIndex);
                    }
                }

                @Override
                public void onLoadMore(int primaryIndex, int secondaryIndex) {
                    if (onLoadDataListener != null) {
                        onLoadDataListener.onLoadMore(primaryIndex, secondaryIndex);
                    }
                }
            });
        }


    }

    /**
     * Mirrors setOnTabChangeListener: the new listener handles refresh and load-more directly, and
     * tab selection still reads onTabChangeListener when it fires. Null only clears the field.
     */
    public void setOnLoadDataListener(onLoadDataListener listener) {
        this.onLoadDataListener = listener;

        if (primaryViewAdapter != null && listener != null) {
            primaryViewAdapter.setOnSecondaryTabChangeListener(new PrimaryTabView.OnSecondaryTabChangeListener() {
                @Override
                public void onSecondaryTabSelected(int primaryIndex, int secondaryIndex) {
                    if (onTabChangeListener != null) {
                        onTabChangeListener.onSecondaryTabChanged(primaryIndex, secondaryIndex);
                    }
                }

                @Override
                public void onRefresh(int primaryIndex, int secondaryIndex) {
                    listener.onRefresh(primaryIndex, secondaryIndex);
                }

                @Override
                public void onLoadMore(int primaryIndex, int secondaryIndex) {
                    listener.onLoadMore(primaryIndex, secondaryIndex);
                }
            });
        }
    }

    /**
     * With an adapter present, the given listener replaces the wrapper that setData installed and
     * is called directly; null only clears the field.
     */
    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        this.onGridItemClickListener = listener;

        if (primaryViewAdapter != null && listener != null) {
            primaryViewAdapter.setOnGridItemClickListener(listener);
        }
    }

    /**
     * Pushed straight to an existing adapter, and copied onto any adapter created later by
     * setupPrimaryViewAdapterListeners.
     */
    public void setAdapterCreator(AdapterCreator adapterCreator) {
        this.adapterCreator = adapterCreator;

        // 如果 primaryViewAdapter 已经存在，需要立即更新
        if (primaryViewAdapter != null) {
            primaryViewAdapter.setAdapterCreator(adapterCreator);
        }
    }

    /**
     * 设置混合解析器
     * @param resolver AdapterListenerResolver 实例
     */
    public void setBusinessListener(AdapterListenerResolver resolver) {
        this.adapterListenerResolver = resolver;

        // 如果 primaryViewAdapter 已经存在，需要立即更新
        if (primaryViewAdapter != null) {
            primaryViewAdapter.setAdapterListenerResolver(resolver);
            // Rebinds every page so existing pages bind again with the new resolver now set on the
            // adapter.
            primaryViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the upper bound is checked, so callers must pass a non-negative index; too high an
     * index returns null.
     */
    public PrimaryTabData findPrimaryTabDataByIndex(int primaryIndex) {
        if (primaryTabs != null && primaryTabs.size() > primaryIndex) {
            return primaryTabs.get(primaryIndex);
        }
        return null;
    }

    /**
     * Returns null when either index is too high, or when the primary entry or its secondary list
     * is null.
     */
    public SecondaryTabData findSecondaryTabDataByIndex(int primaryIndex, int secondaryIndex) {
        if (primaryTabs != null && primaryTabs.size() > primaryIndex) {
            PrimaryTabData primaryTabData = primaryTabs.get(primaryIndex);
            if (primaryTabData != null) {
                List<SecondaryTabData> secondaryTabs = primaryTabData.getSecondaryTabs();
                if (secondaryTabs != null && secondaryTabs.size() > secondaryIndex) {
                    return secondaryTabs.get(secondaryIndex);
                }
            }
        }
        return null;
    }

    /**
     * Updates the stored model first and the view second, so the stored data holds the new tabs
     * even if no page view is bound. The entry at primaryIndex must be non-null.
     */
    public void refreshSecondaryTabs(int primaryIndex, List<SecondaryTabData> secondaryTabs) {
        if (primaryIndex < 0 || primaryIndex >= primaryTabs.size()) {
            return;
        }
        PrimaryTabData primaryTab = primaryTabs.get(primaryIndex);
        primaryTab.setSecondaryTabs(secondaryTabs);
        PrimaryTabView primaryTabView = findPrimaryTabView(primaryIndex);
        if (primaryTabView != null) {
            primaryTabView.refreshSecondaryTabs(primaryTab.getCustomTypeId(), secondaryTabs);
        }
    }

    /**
     * Only the first primary tab with a matching id is updated; with no match, nothing changes.
     */
    public void refreshSecondaryTabsByCustomTypeId(int customTypeId, List<SecondaryTabData> secondaryTabs) {
        for (int i = 0; i < primaryTabs.size(); i++) {
            PrimaryTabData primaryTab = primaryTabs.get(i);
            if (primaryTab.getCustomTypeId() != customTypeId) {
                continue;
            }
            primaryTab.setSecondaryTabs(secondaryTabs);
            PrimaryTabView primaryTabView = findPrimaryTabView(i);
            if (primaryTabView != null) {
                primaryTabView.refreshSecondaryTabs(customTypeId, secondaryTabs);
            }
            return;
        }
    }

    /**
     * Replaces the stored items of one secondary tab, then passes reset to the bound view, which
     * decides how to apply the list. An out-of-range index at either level returns without change.
     */
    public void refreshGridItems(int primaryIndex, int secondaryIndex, List<GridItemData> items, boolean reset) {
        if (primaryIndex < 0 || primaryIndex >= primaryTabs.size()) {
            return;
        }
        PrimaryTabData primaryTab = primaryTabs.get(primaryIndex);
        List<SecondaryTabData> secondaryTabs = primaryTab.getSecondaryTabs();
        if (secondaryTabs == null || secondaryIndex < 0 || secondaryIndex >= secondaryTabs.size()) {
            return;
        }
        secondaryTabs.get(secondaryIndex).setGridItems(items);
        PrimaryTabView primaryTabView = findPrimaryTabView(primaryIndex);
        if (primaryTabView != null) {
            primaryTabView.refreshGridItems(secondaryIndex, items, reset);
        }
    }

    /**
     * Unlike refreshGridItems, this does not touch the stored SecondaryTabData; the new items go
     * only to a bound view, and nothing happens if the page is not bound.
     */
    public void addGridItems(int primaryIndex, int secondaryIndex, List<GridItemData> newItems) {
        if (primaryIndex < 0 || primaryIndex >= primaryTabs.size()) {
            return;
        }
        PrimaryTabData primaryTab = primaryTabs.get(primaryIndex);
        List<SecondaryTabData> secondaryTabs = primaryTab.getSecondaryTabs();
        if (secondaryTabs == null || secondaryIndex < 0 || secondaryIndex >= secondaryTabs.size()) {
            return;
        }
        PrimaryTabView primaryTabView = findPrimaryTabView(primaryIndex);
        if (primaryTabView != null) {
            primaryTabView.addGridItems(secondaryIndex, newItems);
        }
    }

    /**
     * Gives every secondary tab a fresh empty list in the model, then asks each bound page to
     * clear its own view state; unbound pages are skipped.
     */
    public void clearAllData() {
        for (PrimaryTabData primaryTab : primaryTabs) {
            List<SecondaryTabData> secondaryTabs = primaryTab.getSecondaryTabs();
            if (secondaryTabs != null) {
                for (SecondaryTabData secondaryTab : secondaryTabs) {
                    secondaryTab.setGridItems(new ArrayList<>());

                }
            }
        }

        // 遍历所有一级Tab，调用每个Tab的clearAllData方法
        if (primaryViewPager != null) {
            RecyclerView rv = (RecyclerView) primaryViewPager.getChildAt(0);
            if (rv != null) {
                for (int i = 0; i < primaryTabs.size(); i++) {
                    RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
                    if (holder instanceof PrimaryViewAdapter.PrimaryViewHolder) {
                        PrimaryViewAdapter.PrimaryViewHolder primaryViewHolder =
                                (PrimaryViewAdapter.PrimaryViewHolder) holder;
                        PrimaryTabView primaryTabView = primaryViewHolder.getPrimaryTabView();
                        if (primaryTabView != null) {
                            primaryTabView.clearAllData();
                        }
                    }
                }
            }
        }
    }

    /**
     * Like the state methods after it, this checks only the primary index; the secondary index
     * goes to PrimaryTabView unchecked, and the call is dropped for an unbound page.
     */
    public void setLoadMoreEnabled(int primaryIndex, int secondaryIndex, boolean enabled) {
        if (primaryIndex < 0 || primaryIndex >= primaryTabs.size()) {
            return;
        }
        PrimaryTabView primaryTabView = findPrimaryTabView(primaryIndex);
        if (primaryTabView != null) {
            primaryTabView.setLoadMoreEnabled(secondaryIndex, enabled);
        }
    }

    /**
     * Ends the refresh state of one secondary tab; the indexes are the ones given to
     * onLoadDataListener.onRefresh.
     */
    public void finishRefreshing(int primaryIndex, int secondaryIndex) {
        if (primaryIndex < 0 || primaryIndex >= primaryTabs.size()) {
            return;
        }
        PrimaryTabView primaryTabView = findPrimaryTabView(primaryIndex);
        if (primaryTabView != null) {
            primaryTabView.finishRefreshing(secondaryIndex);
        }
    }

    /**
     * Ends the load-more state of one secondary tab; the indexes match those from
     * onLoadDataListener.onLoadMore.
     */
    public void finishLoadMore(int primaryIndex, int secondaryIndex) {
        if (primaryIndex < 0 || primaryIndex >= primaryTabs.size()) {
            return;
        }
        PrimaryTabView primaryTabView = findPrimaryTabView(primaryIndex);
        if (primaryTabView != null) {
            primaryTabView.finishLoadMore(secondaryIndex);
        }
    }

    public void showNoMoreData(int primaryIndex, int secondaryIndex) {
        if (primaryIndex < 0 || primaryIndex >= primaryTabs.size()) {
            return;
        }
        PrimaryTabView primaryTabView = findPrimaryTabView(primaryIndex);
        if (primaryTabView != null) {
            primaryTabView.showNoMoreData(secondaryIndex);
        }
    }

    /**
     * Resets the has-more state for one secondary tab in the bound page.
     */
    public void resetHasMore(int primaryIndex, int secondaryIndex) {
        if (primaryIndex < 0 || primaryIndex >= primaryTabs.size()) {
            return;
        }
        PrimaryTabView primaryTabView = findPrimaryTabView(primaryIndex);
        if (primaryTabView != null) {
            primaryTabView.resetHasMore(secondaryIndex);
        }
    }

    public void showLoadMoreFailed(int primaryIndex, int secondaryIndex) {
        if (primaryIndex < 0 || primaryIndex >= primaryTabs.size()) {
            return;
        }
        PrimaryTabView primaryTabView = findPrimaryTabView(primaryIndex);
        if (primaryTabView != null) {
            primaryTabView.showLoadMoreFailed(secondaryIndex);
        }
    }

    /**
     * Stores the slug and applies both decoration settings again, so setting the category and the
     * listener in either order leaves both applied.
     */
    public void setDecorationOwnedEmptyCategory(String decorationOwnedEmptyCategorySlug) {
        this.decorationOwnedEmptyCategorySlug = decorationOwnedEmptyCategorySlug;
        applyDecorationOwnedEmptyConfigToDecorateOwnedTab();
    }

    public void setDecorationOwnedEmptyShopListener(ChatOwnedEmptyView.OnBuyClickListener decorationOwnedEmptyShopListener) {
        this.decorationOwnedEmptyShopListener = decorationOwnedEmptyShopListener;
        applyDecorationOwnedEmptyConfigToDecorateOwnedTab();
    }

    /**
     * post defers the lookup to a later main-thread message, which gives a newly set adapter a
     * chance to bind pages first. Only the first primary tab whose type id equals
     * PRIMARY_DECORATE_OWNED is configured, and only if its page is bound when the message runs.
     */
    private void applyDecorationOwnedEmptyConfigToDecorateOwnedTab() {
        if (primaryTabs == null) {
            return;
        }
        post(() -> {
            // Checked again inside the posted task because it runs later than the check above.
            if (primaryTabs == null) {
                return;
            }
            for (int p = 0; p < primaryTabs.size(); p++) {
                PrimaryTabData pt = primaryTabs.get(p);
                if (pt == null) {
                    continue;
                }
                if (GridTabType.PRIMARY_DECORATE_OWNED.getTypeId() != pt.getCustomTypeId()) {
                    continue;
                }
                PrimaryTabView ptv = findPrimaryTabView(p);
                if (ptv != null) {
                    ptv.applyDecorationOwnedEmptyConfig(true, decorationOwnedEmptyCategorySlug, decorationOwnedEmptyShopListener);
                }
                break;
            }
        });
    }

    /**
     * onPrimaryTabChanged fires from the pager's page callback; onSecondaryTabChanged is forwarded
     * from PrimaryTabView selection events.
     */
    public interface OnTabChangeListener {
        void onPrimaryTabChanged(int primaryIndex);

        void onSecondaryTabChanged(int primaryIndex, int secondaryIndex);
    }

    /**
     * The indexes identify the secondary tab asking for data; pass them back to refreshGridItems,
     * addGridItems, finishRefreshing or finishLoadMore.
     */
    public interface onLoadDataListener {
        void onRefresh(int primaryIndex, int secondaryIndex);

        void onLoadMore(int primaryIndex, int secondaryIndex);
    }

}
