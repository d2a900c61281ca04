/*
 * Builds one first-level tab screen from a PrimaryTabData: a header with a tip label, a
 * second-level tab bar, a ViewPager2 with one page per second-level tab, and an owned-empty view.
 * setData stores the data and index, sets the header state, builds a new SecondaryViewAdapter, and
 * links the bar and the pager in both directions. When a page is selected, the bar follows it, the
 * OnSecondaryTabChangeListener is told, and one scroll listener moves to that page's RecyclerView
 * to fade the tip and slide the bar. The public per-tab methods find a page's SecondaryTabView
 * through the pager's internal RecyclerView, so they only reach pages that have a view holder at
 * that moment. cleanup runs on detach: it unregisters the callbacks and drops the adapter.
 */
package ai.enjoy.widgets.twoleveltabview;

import ai.enjoy.R;
import ai.enjoy.business.chat.widget.tabgrid.GridTabType;
import ai.enjoy.business.chat.widget.tabgrid.items.ChatOwnedEmptyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级 Tab 视图（组件）
 * <p>
 * 职责：
 * 1. 顶部提示文案
 * 2. 二级 Tab 栏（SecondaryTabBar）
 * 3. ViewPager2 容器（展示二级 Tab 内容）
 * <p>
 * 层级关系：
 * PrimaryTabView (组件) → SecondaryViewAdapter (适配器) → SecondaryTabView (视图)
 */
public class PrimaryTabView extends FrameLayout {

    /**
     * Fade duration in milliseconds for the tip label; the tab bar animations use a literal 200 ms
     * instead.
     */
    private static final int HEADER_ANIMATION_MS = 300;
    // 二级 Tab 栏滚动隐藏/显示阈值（像素）
    // 列表向上滑动累积超过此距离时隐藏二级 Tab 栏；向下滑动累积超过此距离时显示二级 Tab 栏
    private static final int SECONDARY_TAB_BAR_SCROLL_THRESHOLD_PX = 50;
    /**
     * 顶部提示滚动阈值（像素）
     * <p>
     * 当列表向上滑动且滚动偏移量超过此阈值时，收起顶部提示。
     */
    private static final int TOP_TIP_SCROLL_THRESHOLD_PX = 2;

    // 顶部区域布局容器
    private LinearLayout topHeaderContainer;

    // 顶部提示文案
    private TextView topTipLabel;

    // 二级 Tab 栏组件
    private SecondaryTabBar<SecondaryTabData> secondaryTabBar;

    // ViewPager2 用于展示二级 Tab 内容
    private ViewPager2 viewPager2;

    // 一级 Tab 数据
    private PrimaryTabData primaryTabData;

    // 一级 Tab 索引
    private int primaryIndex;

    // 适配器引用
    private SecondaryViewAdapter secondaryViewAdapter;

    // 滚动监听器
    private RecyclerView.OnScrollListener currentScrollListener;

    // 当前滚动监听器所挂载的 RecyclerView
    private RecyclerView currentScrollRecyclerView;

    // ViewPager 页面切换回调
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * Gets page selection, refresh and load-more events, each tagged with the primary index and a
     * second-level index.
     */
    private OnSecondaryTabChangeListener onSecondaryTabChangeListener;
    /**
     * Gets grid item clicks, with the primary index and the pager's current item added to what the
     * adapter supplies.
     */
    private OnGridItemClickListener onGridItemClickListener;

    /**
     * Kept here so it can be pushed into each new SecondaryViewAdapter that setupViewPager builds.
     */
    private AdapterCreator adapterCreator;
    /**
     * Kept for the same reason as adapterCreator; a rebuilt adapter gets it again in
     * setupSecondaryViewAdapterListeners.
     */
    private AdapterListenerResolver adapterListenerResolver;


    // 内嵌的「暂无可显示内容」视图
    private ChatOwnedEmptyView ownedEmptyView;

    /**
     * Each of the three constructors ends in init, so the child view fields are filled whichever
     * inflation path creates the view.
     */
    public PrimaryTabView(Context context) {
        super(context);
        init(context);
    }

    public PrimaryTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PrimaryTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates with attachToRoot true, so the layout's views become children of this
        // FrameLayout; findViewById returns null for any absent id, and later methods null-check
        // these fields.
        LayoutInflater.from(context).inflate(R.layout.primary_tab_view, this, true);
        topHeaderContainer = findViewById(R.id.top_header_container);
        topTipLabel = findViewById(R.id.top_tip_label);
        secondaryTabBar = findViewById(R.id.secondary_tab_bar);
        viewPager2 = findViewById(R.id.view_pager2);
        ownedEmptyView = findViewById(R.id.owned_empty_view);
    }

    /**
     * 设置一级 Tab 数据
     *
     * @param primaryTabData 一级 Tab 数据
     * @param primaryIndex   一级 Tab 索引
     */
    public void setData(PrimaryTabData primaryTabData, int primaryIndex) {
        this.primaryTabData = primaryTabData;
        this.primaryIndex = primaryIndex;

        // Presentation runs first, so the bar's visibility is set before any posted
        // scroll-listener setup reads getVisibility; the bar gets its tabs after the pager has its
        // adapter.
        applyPrimaryTabPresentation();
        setupViewPager();
        setupSecondaryTabBar();

    }

    /**
     * 根据一级 Tab 数据更新顶部提示文案与二级 Tab 栏可见性。
     */
    private void applyPrimaryTabPresentation() {
        // With no data the header keeps whatever state it already had.
        if (primaryTabData == null) {
            return;
        }
        if (topTipLabel != null) {
            if (primaryTabData.hasTopTip()) {
                // The tip text is a string resource id, not a literal string.
                topTipLabel.setText(primaryTabData.getTopTipTextResId());
                topTipLabel.setVisibility(VISIBLE);
                // Resets alpha because hideTopTipAnimated fades the label to 0 while leaving it
                // VISIBLE, and that fade would otherwise survive a rebuild.
                topTipLabel.setAlpha(1f);
            } else {
                topTipLabel.setVisibility(GONE);
            }
        }
        if (secondaryTabBar != null) {
            // When the data hides the bar it is GONE, which also stops the scroll listener from
            // tracking it.
            secondaryTabBar.setVisibility(primaryTabData.isSecondaryTabBarVisible() ? VISIBLE : GONE);
            // 恢复可见时重置上一轮滚动隐藏造成的平移/透明度
            if (primaryTabData.isSecondaryTabBarVisible()) {
                secondaryTabBar.setTranslationY(0f);
                secondaryTabBar.setAlpha(1f);
            }
        }
    }

    /**
     * 设置 ViewPager2
     */
    private void setupViewPager() {
        // Without data no adapter is built, and the pager keeps its previous adapter.
        if (primaryTabData == null) {
            return;
        }

        // 创建 ViewPager2 适配器（传入一级 Tab 索引）
        secondaryViewAdapter = new SecondaryViewAdapter(
                primaryTabData.getSecondaryTabs(),
                primaryIndex
        );

        // Listeners, creator and resolver are attached before the pager gets the adapter, so they
        // are in place when pages are bound.
        setupSecondaryViewAdapterListeners();
        // Each call installs a new adapter, so every page and its SecondaryTabView is created
        // again; refreshSecondaryTabs depends on this.
        viewPager2.setAdapter(secondaryViewAdapter);

        // Keeps up to five pages on each side of the current one alive; pages further away have no
        // holder, and the lookup-based methods skip them.
        viewPager2.setOffscreenPageLimit(5);

        // Removes the previous callback first; otherwise each rebuild would add one more callback,
        // and every page change would fire all of them.
        if (pageChangeCallback != null) {
            viewPager2.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // 同步二级 Tab 栏选中状态
                if (secondaryTabBar != null) {
                    // Keeps the bar in step with swipes; the bar's own listener skips
                    // setCurrentItem when the pager already shows that position, so the two do not
                    // call each other in a loop.
                    secondaryTabBar.setSelectedTab(position, true);
                }

                // 触发二级 Tab 切换事件
                if (onSecondaryTabChangeListener != null) {
                    // The listener receives the stored primaryIndex with the page position as the
                    // second-level index.
                    onSecondaryTabChangeListener.onSecondaryTabSelected(
                            primaryIndex,
                            position
                    );
                }

                // 设置当前页的滚动监听器
                setupCurrentViewScrollListener(position);
            }
        };
        viewPager2.registerOnPageChangeCallback(pageChangeCallback);


        // 如果有二级 Tab 数据，初始化后延迟设置滚动监听器
        if (primaryTabData.getSecondaryTabs() != null && !primaryTabData.getSecondaryTabs().isEmpty()) {
            // Page 0 is attached after the pager's next message plus 100 ms, which gives the first
            // page time to be bound; if its holder is still missing then, no listener is set. This
            // always targets index 0, not the current item, and an empty or null list skips it.
            viewPager2.post(() -> {
                // 延迟一下，确保 RecyclerView 已经创建
                viewPager2.postDelayed(() -> {
                    setupCurrentViewScrollListener(0);
                }, 100);
            });
        }
    }

    /**
     * 将 PrimaryTabView 的监听器和创建器传递到 SecondaryViewAdapter
     */
    private void setupSecondaryViewAdapterListeners() {
        // Runs only after setupViewPager has built an adapter.
        if (secondaryViewAdapter == null) {
            return;
        }

        // 设置适配器创建器
        if (adapterCreator != null) {
            // A null creator or resolver is not forwarded, so the adapter keeps whatever it had.
            secondaryViewAdapter.setAdapterCreator(adapterCreator);
        }


        // 设置业务监听器（通过适配器解析器动态解析）
        if (adapterListenerResolver != null) {
            secondaryViewAdapter.setAdapterListenerResolver(adapterListenerResolver);
        }

        // 设置刷新/加载更多监听器
        secondaryViewAdapter.setOnRefreshLoadMoreListener(new SecondaryTabView.OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(int pIndex, int sIndex) {
                // The wrapper reads the field each time an event arrives, so a listener set after
                // setData still gets events; once cleanup nulls the field, events are dropped.
                if (onSecondaryTabChangeListener != null) {
                    onSecondaryTabChangeListener.onRefresh(pIndex, sIndex);
                }
            }

            @Override
            public void onLoadMore(int pIndex, int sIndex) {
                if (onSecondaryTabChangeListener != null) {
                    onSecondaryTabChangeListener.onLoadMore(pIndex, sIndex);
                }
            }
        });

        // 设置网格项点击监听器
        secondaryViewAdapter.setOnGridItemClickListener((item, itemIndex) -> {
            // 获取当前二级Tab索引
            int currentSecondaryIndex = 0;
            // The adapter supplies only the item and its index within the page, so the
            // second-level index comes from the pager's current item, or 0 when there is no pager.
            if (viewPager2 != null) {
                currentSecondaryIndex = viewPager2.getCurrentItem();
            }

            // 调用主点击监听器，传递完整的事件信息
            if (onGridItemClickListener != null) {
                onGridItemClickListener.onGridItemClick(
                        item,
                        primaryIndex,
                        currentSecondaryIndex,
                        itemIndex
                );
            }
        });
    }

    /**
     * 设置当前二级 Tab 的内容顶部内边距与滚动监听器（用于顶部提示及二级 Tab 栏的显示/隐藏）
     * <p>
     * 监听规则：
     * 1. 列表向上滑动且滚动偏移量超过阈值 → 收起顶部提示
     * 2. 列表向下滑动 → 显示顶部提示
     */
    private void setupCurrentViewScrollListener(int position) {
        // If the page has no holder yet, padding and listener stay as they were, and the earlier
        // listener stays on its RecyclerView.
        SecondaryTabView secondaryView = findSecondaryTabView(position);
        if (secondaryView != null) {
            applyContentTopPadding(secondaryView);
            RecyclerView recyclerView = secondaryView.getRecyclerView();
            if (recyclerView != null) {
                setupRecyclerViewScrollListener(recyclerView);
            }
        }
    }

    private void applyContentTopPadding(final SecondaryTabView secondaryView) {
        if (secondaryView == null || topHeaderContainer == null || primaryTabData == null) {
            return;
        }
        // Posted so the header height is read after layout; a header measured at 120 px passes 120
        // to the page's padding method.
        topHeaderContainer.post(() ->
                secondaryView.applyContentTopPaddingWithHeader(topHeaderContainer.getHeight())
        );
    }

    /**
     * 根据二级 Tab 索引查找对应的 SecondaryTabView
     */
    private SecondaryTabView findSecondaryTabView(int secondaryIndex) {
        if (viewPager2 == null) {
            return null;
        }
        // ViewPager2's first child is its internal RecyclerView, which this cast relies on; page
        // views are found through its holders.
        RecyclerView recyclerView = (RecyclerView) viewPager2.getChildAt(0);
        if (recyclerView != null) {
            // Returns null for a position that has no laid-out holder, for example a page beyond
            // the offscreen limit or one not yet bound.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(secondaryIndex);
            if (viewHolder instanceof SecondaryViewAdapter.SecondaryViewHolder) {
                SecondaryViewAdapter.SecondaryViewHolder holder =
                        (SecondaryViewAdapter.SecondaryViewHolder) viewHolder;
                return holder.getSecondaryTabView();
            }
        }
        return null;
    }

    /**
     * 设置 RecyclerView 的滚动监听器
     * <p>
     * 处理逻辑：
     * 1. 一级 Tab 有顶部提示时，根据滚动方向收起/显示顶部提示
     * 2. 二级 Tab 栏可见时，根据累积滚动距离隐藏/显示二级 Tab 栏
     */
    private void setupRecyclerViewScrollListener(RecyclerView recyclerView) {
        // This removes the old listener from the RecyclerView it was added to. Each new listener
        // starts with fresh state, so the tip and the bar are shown again below to match it.
        if (currentScrollListener != null && currentScrollRecyclerView != null) {
            currentScrollRecyclerView.removeOnScrollListener(currentScrollListener);
        }

        // 创建新的滚动监听器
        final boolean trackTopTip = primaryTabData != null && primaryTabData.hasTopTip() && topTipLabel != null;
        // The bar is tracked only if it is VISIBLE at setup time; a GONE bar gets no scroll
        // handling until the next setup.
        final boolean trackSecondaryTabBar = primaryTabData != null
                && primaryTabData.isSecondaryTabBarVisible()
                && secondaryTabBar != null
                && secondaryTabBar.getVisibility() == VISIBLE;
        if (trackTopTip) {
            showTopTipAnimated();
        }
        if (trackSecondaryTabBar) {
            // Moves the bar back to its resting position at 200 ms, matching the hide and show
            // animations below.
            secondaryTabBar.animate().translationY(0f).alpha(1f).setDuration(200).start();
        }

        // The state fields live inside this anonymous listener, so each page switch starts with a
        // count of 0 and the tip and bar marked visible.
        currentScrollListener = new RecyclerView.OnScrollListener() {
            // 二级 Tab 栏滚动隐藏/显示相关状态
            private int accumulatedScrollY = 0; // 累积的滚动距离
            private boolean isTabBarVisible = true; // 二级 Tab 栏当前是否可见
            private boolean isTopTipVisible = true; // 顶部提示当前是否可见
            // Starts false, so the first upward scroll counts as a change of direction and resets
            // the count before adding to it.
            private boolean isScrollingUp = false; // 当前是否向上滚动

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 1. 处理顶部提示的显示/隐藏
                if (trackTopTip) {
                    // Each handler keeps its own state, so the tip and the bar can hide at
                    // different times during one gesture.
                    handleTopTipScroll(recyclerView, dy);
                }

                // 2. 处理二级 Tab 栏的显示/隐藏
                if (trackSecondaryTabBar) {
                    handleSecondaryTabBarScroll(dy);
                }
            }

            /**
             * 处理顶部提示的滚动显示/隐藏逻辑
             * <p>
             * 触发条件：
             * 1. 隐藏：列表向上滑动（dy > 0）且滚动偏移量 > 阈值 → 收起
             * 2. 显示：列表向下滑动（dy < 0）→ 显示
             *
             * @param recyclerView 列表视图
             * @param dy           垂直滚动距离（像素）
             */
            private void handleTopTipScroll(final @NonNull RecyclerView recyclerView, final int dy) {
                // Total distance the list is scrolled from its top, unlike dy, which is only this
                // event's change.
                final int scrollOffset = recyclerView.computeVerticalScrollOffset();

                // 向上滑动且已滚动超过阈值 → 收起顶部提示
                final boolean shouldHide = dy > 0 && scrollOffset > TOP_TIP_SCROLL_THRESHOLD_PX;
                // Example: dy 5 at offset 10 hides the tip, but at offset 2 it does not, because
                // the offset must exceed 2. The return stops the same event from reaching the show
                // branch.
                if (shouldHide && isTopTipVisible) {
                    hideTopTipAnimated();
                    isTopTipVisible = false;
                    return;
                }

                // 列表向下滑动 → 显示顶部提示
                if (dy < 0 && !isTopTipVisible) {
                    // Any negative dy shows the tip again, with no threshold; dy 0 changes
                    // nothing.
                    showTopTipAnimated();
                    isTopTipVisible = true;
                }
            }

            /**
             * 处理二级 Tab 栏的滚动显示/隐藏逻辑
             * <p>
             * 使用累积滚动距离判断，避免频繁触发动画
             */
            private void handleSecondaryTabBarScroll(int dy) {
                // Example: dy 20, 20, 20 gives counts 20, 40, 60; 60 is over 50, so the bar hides
                // and the count resets. Then dy -30, -30 resets on the change of direction, counts
                // 30 and 60, and the bar shows. dy 0 leaves all state unchanged.
                if (dy > 0) {
                    // 列表向上滚动
                    if (!isScrollingUp) {
                        // 从向下滚动切换到向上滚动，重置累积距离
                        accumulatedScrollY = 0;
                        // Without this reset, distance scrolled the other way would count toward
                        // the threshold.
                        isScrollingUp = true;
                    }
                    // 累积向上滚动的距离
                    accumulatedScrollY += dy;

                    // 只有当累积距离超过阈值时才触发隐藏
                    if (accumulatedScrollY > SECONDARY_TAB_BAR_SCROLL_THRESHOLD_PX && isTabBarVisible) {
                        // 隐藏二级 Tab 栏（向上平移并淡出）
                        secondaryTabBar.animate()
                                .translationY(-secondaryTabBar.getHeight())
                                .alpha(0f)
                                .setDuration(200)
                                .start();
                        // The flag guards against starting the animation again while further
                        // upward scrolls pile up.
                        isTabBarVisible = false;
                        // After the reset, another 51 px of continued upward scroll just
                        // accumulates, because the bar is already hidden.
                        accumulatedScrollY = 0; // 重置累积距离

                    }
                } else if (dy < 0) {
                    // 列表向下滚动
                    if (isScrollingUp) {
                        // 从向上滚动切换到向下滚动，重置累积距离
                        accumulatedScrollY = 0;
                        // Clearing the flag means the next positive dy resets the count again.
                        isScrollingUp = false;
                    }
                    // 累积向下滚动的距离
                    accumulatedScrollY += Math.abs(dy);

                    // 只有当累积距离超过阈值时才触发显示
                    if (accumulatedScrollY > SECONDARY_TAB_BAR_SCROLL_THRESHOLD_PX && !isTabBarVisible) {
                        // 显示二级 Tab 栏（恢复位置并显示）
                        secondaryTabBar.animate()
                                .translationY(0f)
                                .alpha(1f)
                                .setDuration(200)
                                .start();
                        // Once visible, further downward scrolling only builds the count and
                        // starts no animation.
                        isTabBarVisible = true;
                        accumulatedScrollY = 0; // 重置累积距离
                    }
                }
            }
        };

        // This page's RecyclerView now owns the only scroll listener this view keeps.
        recyclerView.addOnScrollListener(currentScrollListener);
        // Remembered so the next setup call removes the listener from this same RecyclerView.
        currentScrollRecyclerView = recyclerView;


    }

    /**
     * 显示顶部提示（带渐显动画）
     */
    private void showTopTipAnimated() {
        // Skips a GONE label; only alpha changes, so the label keeps its layout space while faded.
        if (topTipLabel == null || topTipLabel.getVisibility() != VISIBLE) {
            return;
        }
        topTipLabel.animate()
                .alpha(1f)
                .setDuration(HEADER_ANIMATION_MS)
                .start();
    }

    /**
     * 隐藏顶部提示（带渐隐动画）
     */
    private void hideTopTipAnimated() {
        // Fading to 0 leaves the label VISIBLE, so showTopTipAnimated can still fade it back in.
        if (topTipLabel == null || topTipLabel.getVisibility() != VISIBLE) {
            return;
        }
        topTipLabel.animate()
                .alpha(0f)
                .setDuration(HEADER_ANIMATION_MS)
                .start();
    }


    /**
     * 设置二级 Tab 栏
     */
    private void setupSecondaryTabBar() {
        // Needs data, bar and pager; otherwise the bar keeps its old tabs and listener.
        if (primaryTabData == null || secondaryTabBar == null || viewPager2 == null) {
            return;
        }

        // The bar gets the same list as the adapter, so bar position i matches page i.
        secondaryTabBar.setTabs(primaryTabData.getSecondaryTabs());
        secondaryTabBar.setOnTabSelectedListener(position -> {
            if (viewPager2 != null && viewPager2.getCurrentItem() != position) {
                // Jumps without smooth scrolling; onPageSelected then fires and handles the rest
                // of the selection work.
                viewPager2.setCurrentItem(position, false);
            }
        });
    }

    /**
     * 设置二级 Tab 切换监听器
     */
    public void setOnSecondaryTabChangeListener(OnSecondaryTabChangeListener listener) {
        // Stored for the wrapper set up in setupSecondaryViewAdapterListeners, which reads this
        // field when each event arrives.
        this.onSecondaryTabChangeListener = listener;

        // 更新适配器的刷新/加载更多监听器
        if (secondaryViewAdapter != null && listener != null) {
            // Replaces the wrapper with one bound to this listener; passing null keeps the old
            // wrapper, which then finds the field null and drops events.
            secondaryViewAdapter.setOnRefreshLoadMoreListener(new SecondaryTabView.OnRefreshLoadMoreListener() {
                @Override
                public void onRefresh(int pIndex, int sIndex) {
                    listener.onRefresh(pIndex, sIndex);
                }

                @Override
                public void onLoadMore(int pIndex, int sIndex) {
                    listener.onLoadMore(pIndex, sIndex);
                }
            });
        }
    }

    /**
     * 设置网格项点击事件监听器
     * <p>
     * 当网格项被点击时会触发此监听器，点击时会同时传递商品数据、一级Tab索引、二级Tab索引和点击位置索引
     *
     * @param listener 点击事件监听器
     */
    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        // Stored so adapters built later by setupViewPager pick it up through the field-reading
        // wrapper.
        this.onGridItemClickListener = listener;
        // 更新适配器的监听器
        if (secondaryViewAdapter != null && listener != null) {
            // 创建适配器监听器（从 PrimaryTabView 监听器设置）
            secondaryViewAdapter.setOnGridItemClickListener((item, itemIndex) -> {
                // 获取当前二级Tab索引
                int currentSecondaryIndex = 0;
                if (viewPager2 != null) {
                    currentSecondaryIndex = viewPager2.getCurrentItem();
                }

                // 调用主点击监听器，传递完整的事件信息
                listener.onGridItemClick(
                        item,
                        primaryIndex,
                        currentSecondaryIndex,
                        itemIndex
                );
            });
        }
    }


    /**
     * 设置「暂无可显示内容」视图的按钮点击监听，由页面注入。
     *
     * @param listener 点击事件监听
     */
    public void setOwnedEmptyViewActionListener(@Nullable ChatOwnedEmptyView.OnBuyClickListener listener) {
        // Passes a null listener straight through when given one.
        if (ownedEmptyView != null) {
            ownedEmptyView.setOnBuyClickListener(listener);
        }
    }


    /**
     * 对装扮栏目各二级 Tab 统一应用空态配置。
     *
     * @param owned          空态配置标记
     * @param emptyActionUrl 空态配置文案/地址
     * @param emptyCallback  空态按钮点击回调
     */
    public void applyDecorationOwnedEmptyConfig(boolean owned, String emptyActionUrl,
                                                @Nullable ChatOwnedEmptyView.OnBuyClickListener emptyCallback) {
        // Does nothing before setData.
        if (primaryTabData == null) {
            return;
        }
        final int currentType = primaryTabData.getCustomTypeId();
        // Only the decorate-owned primary type is configured; any other type returns without
        // touching the pages.
        final boolean isDecorationTab = GridTabType.PRIMARY_DECORATE_OWNED.getTypeId() == currentType;

        if (!isDecorationTab || primaryTabData.getSecondaryTabs() == null) {
            return;
        }
        final int tabCount = primaryTabData.getSecondaryTabs().size();
        // Pages without a holder are skipped, so only pages that are laid out now receive this
        // configuration.
        for (int index = 0; index < tabCount; index++) {
            final SecondaryTabView view = findSecondaryTabView(index);
            if (view != null) {
                view.configureDecorationOwnedEmpty(owned, emptyActionUrl, emptyCallback);
            }
        }
    }

    /**
     * 获取二级TabBar实例
     * 用于控制二级Tab栏的显示/隐藏
     *
     * @return 二级TabBar实例，如果未初始化则返回null
     */
    public SecondaryTabBar<SecondaryTabData> getSecondaryTabBar() {
        return secondaryTabBar;
    }

    /**
     * 获取当前二级Tab索引
     *
     * @return 当前选中的二级Tab索引（从0开始）
     */
    public int getCurrentSecondaryIndex() {
        // Returns 0 when there is no pager, which matches the first tab.
        if (viewPager2 != null) {
            return viewPager2.getCurrentItem();
        }
        return 0;
    }

    /**
     * 获取指定索引的二级Tab视图
     *
     * @param secondaryIndex 二级Tab索引
     * @return SecondaryTabView 实例，如果找不到则返回null
     */
    public SecondaryTabView getSecondaryTabViewAt(final int secondaryIndex) {
        // Null when that page has no holder at the moment, as well as for an index that is out of
        // range.
        return findSecondaryTabView(secondaryIndex);
    }


    /**
     * 获取 ViewPager2 实例
     *
     * @return ViewPager2 实例
     */
    public ViewPager2 getViewPager2() {
        return viewPager2;
    }

    /**
     * 设置适配器创建器
     * <p>
     * 用于创建业务相关的适配器，实现业务解耦
     *
     * @param creator 适配器创建器
     */
    public void setAdapterCreator(AdapterCreator creator) {
        // A null creator is forwarded here too, unlike in setupSecondaryViewAdapterListeners.
        this.adapterCreator = creator;
        // 如果 SecondaryViewAdapter 已创建，也更新其引用
        if (secondaryViewAdapter != null) {
            secondaryViewAdapter.setAdapterCreator(creator);
        }
    }

    /**
     * 设置业务监听器
     *
     * @param resolver 适配器监听器解析器
     */
    public void setBusinessListener(AdapterListenerResolver resolver) {
        // Forwards the resolver immediately if an adapter already exists; a new adapter receives
        // it during setupViewPager.
        this.adapterListenerResolver = resolver;
        // 如果 SecondaryViewAdapter 已创建，也更新其监听器
        if (secondaryViewAdapter != null) {
            secondaryViewAdapter.setAdapterListenerResolver(resolver);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After any detach the pager has no adapter, and only setData or refreshSecondaryTabs
        // installs a new one.
        cleanup();
    }

    /**
     * 清理资源，防止内存泄漏
     */
    public void cleanup() {

        // 清理二级 Tab 栏监听器
        if (secondaryTabBar != null) {
            // Clears the bar's selection listener, which setupSecondaryTabBar sets again on the
            // next rebuild.
            secondaryTabBar.setOnTabSelectedListener(null);
        }

        // 清理 ViewPager2 页面切换监听器
        if (pageChangeCallback != null && viewPager2 != null) {
            // Setting the field to null means a later setupViewPager skips the unregister step and
            // registers a new callback.
            viewPager2.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback = null;
        }

        // 清理滚动监听器
        if (currentScrollListener != null) {
            // Finds the page to clean up from the pager's current item at the time of cleanup.
            final int currentIndex = viewPager2 != null ? viewPager2.getCurrentItem() : 0;
            final SecondaryTabView currentView = findSecondaryTabView(currentIndex);
            if (currentView != null && currentView.getRecyclerView() != null) {
                currentView.getRecyclerView().removeOnScrollListener(currentScrollListener);
            }
            currentScrollListener = null;
        }

        // 清理 ViewPager2 适配器
        if (viewPager2 != null) {
            // Removing the adapter removes its page views from the pager.
            viewPager2.setAdapter(null);
        }

        // 清理回调引用
        onSecondaryTabChangeListener = null;
        onGridItemClickListener = null;
        // With the adapter gone, setAdapterCreator and setBusinessListener only store their values
        // until the next setupViewPager; primaryTabData is kept.
        secondaryViewAdapter = null;

    }

    /**
     * 根据id查找二级Tab索引
     *
     * @param secondaryTagId 二级Tab的标签
     * @return 二级Tab索引，如果找不到则返回-1
     */
    private int findSecondaryIndexById(String secondaryTagId) {
        // Returns -1 when there is no data or no tab list.
        if (primaryTabData == null || primaryTabData.getSecondaryTabs() == null) {
            return -1;
        }

        List<SecondaryTabData> secondaryTabs = primaryTabData.getSecondaryTabs();
        for (int i = 0; i < secondaryTabs.size(); i++) {
            SecondaryTabData secondary = secondaryTabs.get(i);
            // The first match wins, so duplicate ids resolve to the lowest index.
            if (secondary.getId().equals(secondaryTagId)) {
                return i;
            }
        }

        return -1;
    }


    /**
     * 刷新二级Tab列表
     *
     * @param typeId            一级Tab的 typeId
     * @param secondaryDataList 新的二级Tab数据列表
     */
    public void refreshSecondaryTabs(final int typeId,
                                      @Nullable final List<SecondaryTabData> secondaryDataList) {
        // Without data nothing is refreshed, and that includes the empty view.
        if (primaryTabData != null) {
            // Swaps in the new list and rebuilds header, pager and bar through the same three
            // steps as setData.
            primaryTabData.setSecondaryTabs(secondaryDataList);
            applyPrimaryTabPresentation();
            setupViewPager();
            setupSecondaryTabBar();

            // The empty view is toggled only for the owned primary type: VISIBLE for a null or
            // empty list, GONE otherwise; other types leave it as it is.
            final boolean isOwned = GridTabType.PRIMARY_OWNED.getTypeId() == typeId;
            if (isOwned) {
                if (secondaryDataList != null && !secondaryDataList.isEmpty()) {
                    ownedEmptyView.setVisibility(GONE);
                } else {
                    ownedEmptyView.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * 刷新指定二级Tab的网格项数据
     *
     * @param secondaryIndex 二级Tab索引
     * @param items          新的网格项数据列表
     * @param animate        是否使用动画
     */
    public void refreshGridItems(final int secondaryIndex,
                                  @NonNull final List<GridItemData> items,
                                  final boolean animate) {
        // Does nothing when there is no data or no tab list.
        if (primaryTabData == null || primaryTabData.getSecondaryTabs() == null) {
            return;
        }

        List<SecondaryTabData> secondaryTabs = primaryTabData.getSecondaryTabs();
        // An out-of-range index is ignored without any error.
        if (secondaryIndex >= 0 && secondaryIndex < secondaryTabs.size()) {
            SecondaryTabData secondaryData = secondaryTabs.get(secondaryIndex);
            // The stored tab data is updated even when the page has no holder right now.
            secondaryData.setGridItems(items);

            SecondaryTabView secondaryTabView = findSecondaryTabView(secondaryIndex);
            if (secondaryTabView != null) {
                secondaryTabView.refreshGridItems(items, animate);
            }
        }
    }

    /**
     * 添加网格项数据到指定二级Tab
     *
     * @param secondaryIndex 二级Tab索引
     * @param items          要添加的网格项数据列表
     */
    public void addGridItems(final int secondaryIndex,
                             @NonNull final List<GridItemData> items) {
        if (primaryTabData == null || primaryTabData.getSecondaryTabs() == null) {
            return;
        }

        List<SecondaryTabData> secondaryTabs = primaryTabData.getSecondaryTabs();
        if (secondaryIndex >= 0 && secondaryIndex < secondaryTabs.size()) {

            // Only the page view receives the items, so if that page has no holder the call has no
            // effect.
            SecondaryTabView secondaryTabView = findSecondaryTabView(secondaryIndex);
            if (secondaryTabView != null) {
                secondaryTabView.addGridItems(items);
            }
        }
    }

    /**
     * 清空所有列表数据（不删除Tab）
     * <p>
     * 只清空网格数据，保留Tab结构，无需重新创建整个PrimaryTabView
     */
    public void clearAllData() {
        // Does nothing when there is no data or no tab list.
        if (primaryTabData == null || primaryTabData.getSecondaryTabs() == null) {
            return;
        }

        // 清空所有二级Tab的网格数据（不删除Tab定义）
        for (SecondaryTabData secondaryData : primaryTabData.getSecondaryTabs()) {
            // Each tab gets its own new list, so no two tabs share one instance.
            secondaryData.setGridItems(new ArrayList<>());
        }

        // 清空所有RecyclerView的数据
        if (viewPager2 != null) {
            // Repeats the lookup in findSecondaryTabView; pages without a holder only have their
            // stored data cleared.
            RecyclerView recyclerView = (RecyclerView) viewPager2.getChildAt(0);
            if (recyclerView != null) {
                for (int i = 0; i < primaryTabData.getSecondaryTabs().size(); i++) {
                    androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder =
                            recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof SecondaryViewAdapter.SecondaryViewHolder) {
                        SecondaryViewAdapter.SecondaryViewHolder holder =
                                (SecondaryViewAdapter.SecondaryViewHolder) viewHolder;
                        SecondaryTabView secondaryView = holder.getSecondaryTabView();
                        if (secondaryView != null) {
                            secondaryView.clearAllData();
                        }
                    }
                }


            }
        }
    }

    /**
     * 设置指定二级Tab是否启用加载更多
     *
     * @param secondaryIndex 二级Tab索引
     * @param enabled        是否启用
     */
    public void setLoadMoreEnabled(final int secondaryIndex, final boolean enabled) {
        // Like the methods below, this goes through findSecondaryTabView, so a page that is not
        // laid out is skipped silently.
        SecondaryTabView secondaryTabView = findSecondaryTabView(secondaryIndex);
        if (secondaryTabView != null) {
            secondaryTabView.setLoadMoreEnabled(enabled);
        }
    }

    /**
     * 完成刷新操作
     *
     * @param secondaryIndex 二级Tab索引
     */
    public void finishRefreshing(final int secondaryIndex) {
        SecondaryTabView secondaryTabView = findSecondaryTabView(secondaryIndex);
        if (secondaryTabView != null) {
            // Ends the refresh state on that page's view.
            secondaryTabView.finishRefreshing();
        }
    }

    /**
     * 完成加载更多操作
     *
     * @param secondaryIndex 二级Tab索引
     */
    public void finishLoadMore(final int secondaryIndex) {
        SecondaryTabView secondaryTabView = findSecondaryTabView(secondaryIndex);
        if (secondaryTabView != null) {
            // Ends the load-more state on that page's view.
            secondaryTabView.finishLoadMore();
        }
    }

    /**
     * 显示没有更多数据
     *
     * @param secondaryIndex 二级Tab索引
     */
    public void showNoMoreData(final int secondaryIndex) {
        SecondaryTabView secondaryTabView = findSecondaryTabView(secondaryIndex);
        if (secondaryTabView != null) {
            // Marks the page as having no more data; resetHasMore reverses this.
            secondaryTabView.setHasMore(false);
        }
    }

    /**
     * 重置hasMore状态，允许继续加载更多
     *
     * @param secondaryIndex 二级Tab索引
     */
    public void resetHasMore(final int secondaryIndex) {
        SecondaryTabView secondaryTabView = findSecondaryTabView(secondaryIndex);
        if (secondaryTabView != null) {
            // Sets hasMore back to true so load-more can fire again after showNoMoreData.
            secondaryTabView.setHasMore(true);
        }
    }

    /**
     * 加载更多失败，可以重试
     *
     * @param secondaryIndex 二级Tab索引
     */
    public void showLoadMoreFailed(final int secondaryIndex) {
        SecondaryTabView secondaryTabView = findSecondaryTabView(secondaryIndex);
        if (secondaryTabView != null) {
            // Puts the page into its load-more-failed state through the page view.
            secondaryTabView.loadMoreFailed();
        }
    }

    /**
     * 二级 Tab 切换监听器
     */
    public interface OnSecondaryTabChangeListener {
        /**
         * 当二级 Tab 被选中时调用
         *
         * @param poi 一级 Tab 索引
         * @param soi 二级 Tab 索引
         */
        void onSecondaryTabSelected(int poi, int soi);

        /**
         * 刷新回调
         *
         * @param poi 一级 Tab 索引
         * @param soi 二级 Tab 索引
         */
        void onRefresh(int poi, int soi);

        /**
         * 加载更多回调
         *
         * @param poi 一级 Tab 索引
         * @param soi 二级 Tab 索引
         */
        void onLoadMore(int poi, int soi);
    }
}
