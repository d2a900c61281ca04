/*
 * Adds pull-to-refresh and scroll-to-end load-more behavior to an existing RecyclerView without
 * subclassing it. The constructor registers an item touch listener and a scroll listener. Touch
 * moves at the top of the list become a damped pull distance that moves both a floating header
 * view and the RecyclerView itself, and releasing past the trigger distance calls onRefresh.
 * Scrolling down near the end of the list calls onLoadMore and drives the adapter's footer state.
 * The flags isRefreshing and isLoading are shared by both paths, each blocks the other, and the
 * client clears them with finishRefreshing, finishLoadMore or loadMoreFailed.
 */
package ai.enjoy.widgets.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 下拉刷新和上拉加载更多辅助类
 */
public class PullToRefreshLoadMoreHelper {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private IPullToLoadHeaderView headerView;
    /**
     * Parent that holds the header. It is set by setHeaderView(headerView, container) and is
     * replaced by the RecyclerView's parent whenever that parent is a ViewGroup.
     */
    private ViewGroup headerContainer;
    /**
     * Non-null only when the RecyclerView's adapter implemented ILoadMoreAdapter at construction
     * time; otherwise every footer update is skipped.
     */
    private ILoadMoreAdapter loadMoreAdapter;
    private OnRefreshLoadMoreListener listener;

    // 下拉刷新相关
    private float initialY;
    /**
     * Minimum finger travel in pixels, taken from ViewConfiguration, before a downward move counts
     * as a pull rather than a tap.
     */
    private int touchSlop;
    /**
     * Raw Y of the previous handled move. Deltas are taken from here, so pullDistance grows step
     * by step.
     */
    private float lastY;
    /**
     * Damped pull offset in pixels, kept within 0 to maxDistance. It is the translation applied to
     * the RecyclerView and is added to the header's resting position.
     */
    private float pullDistance = 0;
    /**
     * Becomes true once a move produces a positive pullDistance. It keeps upward moves routed to
     * the pull logic and decides whether ACTION_UP refreshes or springs back.
     */
    private boolean isPulling = false;
    private boolean isRefreshing = false;
    private boolean refreshEnabled = true;

    // 上拉加载更多相关
    private boolean isLoading = false;
    private boolean loadMoreEnabled = true;
    private boolean hasMore = true;
    /**
     * Last state reported by onScrollStateChanged, used to stop a running fling when a pull
     * begins.
     */
    private int recyclerScrollState = RecyclerView.SCROLL_STATE_IDLE;

    // 参数
    private float triggerDistance = 200f; // 触发刷新的距离
    /**
     * Caps pullDistance. It is also how far above the RecyclerView's padding top the header rests
     * when idle.
     */
    private float maxDistance = 300f; // 最大下拉距离
    /**
     * Each finger delta is divided by this value, so with 2.5 a 500 px drag gives a 200 px pull,
     * which is exactly the default trigger distance.
     */
    private float resistance = 2.5f; // 阻力因子
    /**
     * Load more fires when the last visible position is within this many items of the end.
     */
    private int loadMoreThreshold = 3; // 上拉加载阈值

    // 头部初始状态标志
    private boolean showHeaderInitially = true;
    /**
     * Kept so that cleanup can remove the same instance.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * 监听器接口
     */
    public interface OnRefreshLoadMoreListener {
        void onRefresh();
        void onLoadMore();
    }

    /**
     * 构造函数
     */
    public PullToRefreshLoadMoreHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The layout manager and adapter are read only once, here, so both must be set on the
        // RecyclerView before this helper is built. A layout manager or adapter set later is not
        // seen.
        this.layoutManager = recyclerView.getLayoutManager();

        // 检查是否是ILoadMoreAdapter
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof ILoadMoreAdapter) {
            loadMoreAdapter = (ILoadMoreAdapter) adapter;
            // A footer click retries only while the footer shows LOAD_FAILED, and triggerLoadMore
            // still applies its own guards.
            loadMoreAdapter.setOnFooterClickListener(() -> {
                if (loadMoreAdapter != null
                        && loadMoreAdapter.getFooterState() == LoadMoreFooterView.State.LOAD_FAILED) {
                    triggerLoadMore();
                }
            });
        }

        // 计算滑动阈值
        touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();

        // 设置滚动监听
        setupScrollListener();

        // Touch events first reach shouldInterceptTouchEvent. Once it returns true, the rest of
        // the gesture is delivered to handleTouchEvent.
        setupTouchListener();
    }

    private void setupTouchListener() {
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return shouldInterceptTouchEvent(e);
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                handleTouchEvent(e);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    /**
     * 设置下拉头部视图（普通方式，头部会覆盖在内容上）
     */
    public void setHeaderView(IPullToLoadHeaderView headerView) {
        // The old header is detached from the current container before the reference is replaced,
        // so swapping headers does not leave the previous one in the layout.
        if (this.headerView != null && headerContainer != null) {
            headerContainer.removeView(this.headerView.asView());
        }

        this.headerView = headerView;
        if (headerView != null) {
            // 自动将头部添加到父容器
            autoAddHeaderToParent();

            int paddingH = 0;
            if (recyclerView != null)
                paddingH = recyclerView.getPaddingTop();
            // Sets the resting position, shifted up by maxDistance from the padding edge. With
            // maxDistance 300 and paddingTop 20, the header sits at -280 and slides down as the
            // pull grows.
            headerView.asView().setTranslationY(-maxDistance + paddingH); // 初始隐藏在屏幕上方

            // 设置头部初始可见性
            if (!showHeaderInitially) {
                headerView.hideContent();
            }
        }
    }

    /**
     * 设置下拉头部视图，并指定头部容器
     *
     * @param headerView 下拉头部视图
     * @param container 头部容器，通常是滚动视图的父容器
     */
    public void setHeaderView(IPullToLoadHeaderView headerView, ViewGroup container) {
        this.headerContainer = container;
        setHeaderView(headerView);
    }

    /**
     * 自动将头部视图添加到RecyclerView的父容器中
     */
    private void autoAddHeaderToParent() {
        // Runs on every setHeaderView call. When the RecyclerView's parent is a ViewGroup, it
        // overrides any container passed to the two-argument setHeaderView.
        if (recyclerView.getParent() != null && recyclerView.getParent() instanceof ViewGroup) {
            headerContainer = (ViewGroup) recyclerView.getParent();

            // 确保头部视图不重复添加
            if (headerView != null && headerView.asView().getParent() == null) {
                // 添加到父容器
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                // The header is added last and brought to the front, so it is drawn above the list
                // and covers content as it slides in.
                headerContainer.addView(headerView.asView(), params);
                headerView.asView().bringToFront(); // 确保头部在顶层
            }
        }
    }

    /**
     * 设置刷新监听器
     */
    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * 设置是否启用下拉刷新
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        // Visibility is toggled only when a header exists. The flag alone also makes both touch
        // handlers return false.
        if (!enabled && headerView != null) {
            // 如果禁用下拉刷新，隐藏头部视图
            headerView.asView().setVisibility(View.GONE);
        } else if (enabled && headerView != null) {
            // 如果启用下拉刷新，显示头部视图
            headerView.asView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取下拉刷新是否启用
     */
    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    /**
     * 设置是否初始显示内容
     * @param show true为显示，false为隐藏
     */
    public void setShowHeaderInitially(boolean show) {
        this.showHeaderInitially = show;
        if (headerView != null) {
            if (show) {
                headerView.showContent();
            } else {
                headerView.hideContent();
            }
        }
    }

    /**
     * 设置是否启用上拉加载更多
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        // Posting IDLE hides the footer, because updateFooterState shows it for every other state.
        if (!enabled) {
            updateFooterState(LoadMoreFooterView.State.IDLE);
        }
    }

    /**
     * 设置是否有更多数据可加载
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Setting this back to true does not change the footer. The footer next changes through
        // finishLoadMore or a new load.
        if (!hasMore) {
            updateFooterState(LoadMoreFooterView.State.NO_MORE);
        }
    }

    /**
     * 设置参数
     */
    public void setParameters(float triggerDistance, float maxDistance, float resistance) {
        // The header's current translation is not recomputed here. A new maxDistance applies from
        // the next position update, reset or setHeaderView call.
        this.triggerDistance = triggerDistance;
        this.maxDistance = maxDistance;
        this.resistance = resistance;
    }

    /**
     * 设置上拉加载阈值
     */
    public void setLoadMoreThreshold(int threshold) {
        this.loadMoreThreshold = threshold;
    }

    /**
     * 设置滚动监听
     */
    private void setupScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                recyclerScrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 处理滚动事件，主要用于上拉加载更多
                if (dy > 0 && loadMoreEnabled && !isLoading && !isRefreshing && hasMore) {
                    // Only downward scrolls (dy > 0, toward the end of the list) can start a load,
                    // and only while nothing is loading or refreshing and more data exists.
                    checkLoadMore();
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * 检查是否需要加载更多
     */
    private void checkLoadMore() {
        // Example: with 50 items and threshold 3, 50 - 3 = 47, so making position 47 (the fourth
        // from last) visible triggers a load. Layout managers that are not LinearLayoutManager
        // subclasses never trigger a load here.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = linearLayoutManager.getItemCount();

            if (lastVisibleItem >= totalItemCount - loadMoreThreshold) {
                triggerLoadMore();
            }
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = gridLayoutManager.getItemCount();

            if (lastVisibleItem >= totalItemCount - loadMoreThreshold) {
                triggerLoadMore();
            }
        }
    }

    /**
     * 触发加载更多
     */
    private void triggerLoadMore() {
        // The guards are checked again because the footer click path arrives here without the
        // scroll listener's checks.
        if (isLoading || isRefreshing || !loadMoreEnabled || !hasMore) {
            return;
        }

        // Set before the callback, so further onScrolled calls during the same scroll cannot fire
        // onLoadMore again. It stays true until finishLoadMore, loadMoreFailed, forceStopLoadMore
        // or a reset clears it, and pull-to-refresh is blocked for that whole time.
        isLoading = true;
        updateFooterState(LoadMoreFooterView.State.LOADING);

        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /**
     * 更新加载更多底部状态
     */
    private void updateFooterState(LoadMoreFooterView.State state) {
        if (loadMoreAdapter != null && recyclerView != null) {
            // Posted to the view's message queue, so the footer changes after the current callback
            // returns and posted updates apply in call order. The adapter is checked again inside
            // because cleanup may null it before the runnable runs.
            recyclerView.post(() -> {
                if (loadMoreAdapter != null) {
                    // The footer is shown for every state except IDLE.
                    loadMoreAdapter.setShowFooter(state != LoadMoreFooterView.State.IDLE);
                    loadMoreAdapter.setFooterState(state);
                }
            });
        }
    }

    /**
     * 拦截处理触摸事件
     */
    public boolean shouldInterceptTouchEvent(MotionEvent event) {
        // 如果禁用了下拉刷新或正在刷新/加载，不拦截任何事件
        if (!refreshEnabled || isRefreshing || isLoading) {
            return false;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Both anchors are set here. lastY is not advanced during interception, so the
                // first move handled by handleTouchEvent measures from the down position and
                // includes the slop already travelled.
                lastY = initialY = event.getRawY();
                isPulling = false;
                return false;

            case MotionEvent.ACTION_MOVE:
                // 只有在顶部且向下移动时才拦截
                if (isAtTop()) {
                    float deltaY = event.getRawY() - initialY;
                    // Measured from the down point, not from lastY. For example, with touchSlop
                    // 16, a finger 17 px below the down point while the list is at the top takes
                    // over the gesture.
                    if (deltaY > touchSlop) {
                        return true;
                    }
                }
                return false;

            default:
                return false;
        }
    }

    /**
     * 处理触摸事件
     * @return 是否消费了事件
     */
    public boolean handleTouchEvent(MotionEvent event) {
        // While refreshing or loading, every event is passed through, so the list scrolls normally
        // and the header stays where the refresh animation left it.
        if (!refreshEnabled || isRefreshing || isLoading) {
            return false;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down event arriving here starts a fresh gesture with a zero pull.
                lastY = initialY = event.getRawY();
                pullDistance = 0;
                isPulling = false;
                return false;

            case MotionEvent.ACTION_MOVE:
                float currentY = event.getRawY();
                // Delta from the previous move. Once isPulling is set, negative deltas are handled
                // as well, so pushing back up shrinks the pull.
                float deltaY = currentY - lastY;

                // 只处理顶部和向下拉的情况
                if (isAtTop() && (deltaY > 0 || isPulling)) {
                    // 向下移动
                    if (!isPulling && deltaY > touchSlop) {
                        // 正在滚动，需要停止滚动
                        if (recyclerScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                            // A fling that is still running is stopped the first time the move
                            // exceeds the slop, so the list does not keep scrolling while it is
                            // pulled.
                            recyclerView.stopScroll();
                        }
                    }

                    // 计算下拉距离，应用阻力
                    pullDistance += deltaY / resistance;

                    // 限制最小值
                    if (pullDistance < 0) {
                        // Example: with resistance 2.5, a 100 px move adds 40. Moving back up 150
                        // px from a 40 px pull would give -20, which is clamped to 0.
                        pullDistance = 0;
                    }

                    // 限制最大值
                    if (pullDistance > maxDistance) {
                        pullDistance = maxDistance;
                    }

                    if (pullDistance > 0) {
                        // If the pull later returns to 0, isPulling stays true, so ACTION_UP still
                        // takes the spring-back path.
                        isPulling = true;
                        // 如果头部初始隐藏，则在开始下拉时显示
                        if (!showHeaderInitially && headerView != null) {
                            headerView.showContent();
                        }
                        updateHeaderPosition();
                    }

                    // lastY advances only on handled moves, so moves ignored because the list left
                    // the top do not count toward the pull.
                    lastY = currentY;
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPulling) {
                    isPulling = false;
                    // Example: with trigger 200 and resistance 2.5, the finger must travel about
                    // 500 px. Shorter pulls spring back through reset(true).
                    if (pullDistance >= triggerDistance && !isRefreshing) {
                        // 达到阈值，触发刷新
                        startRefreshing();
                    } else {
                        // 未达到阈值，回弹
                        reset(true);
                    }
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    /**
     * 检查RecyclerView是否在顶部
     */
    private boolean isAtTop() {
        // Only LinearLayoutManager and its subclasses can report the top, so with other layout
        // managers pulling never starts. An offset of up to 2 px still counts as the top.
        if (layoutManager instanceof LinearLayoutManager && recyclerView != null) {
            // 不能再向上滚动且滚动偏移接近0
            return !recyclerView.canScrollVertically(-1) &&
                    recyclerView.computeVerticalScrollOffset() <= 2;
        }
        return false;
    }

    /**
     * 更新头部视图位置
     */
    private void updateHeaderPosition() {
        if (headerView != null && recyclerView != null) {
            // Header and list move by the same pullDistance, so the gap between them stays fixed.
            // For example, maxDistance 300, paddingTop 20 and a pull of 120 put the header at -160
            // and the list at 120.
            int paddingTop = recyclerView.getPaddingTop();

            // 头部视图向下移动，从完全隐藏到全部显示
            float headerY = -maxDistance + paddingTop + pullDistance;

            // 更新头部视图位置
            headerView.asView().setTranslationY(headerY);

            // RecyclerView跟随移动
            recyclerView.setTranslationY(pullDistance);

            // 更新状态
            if (pullDistance >= triggerDistance) {
                // The header switches to its release state at the same threshold that ACTION_UP
                // uses to decide on a refresh.
                headerView.setReleaseState();
            } else {
                headerView.setPullingState();
            }
        }
    }

    /**
     * 开始刷新
     */
    private void startRefreshing() {
        // Set first, so the touch handlers and load-more checks stop at once.
        isRefreshing = true;

        if (headerView != null) {
            headerView.setLoadingState();
        }

        // Captured once, so the animation keeps using this value even if the padding changes while
        // it runs.
        int paddingTop = recyclerView != null ? recyclerView.getPaddingTop() : 0;

        // 动画到刷新位置
        ValueAnimator animator = ValueAnimator.ofFloat(pullDistance, triggerDistance);
        // Settles from wherever the finger was released (for example 280) back to triggerDistance
        // (200) over 200 ms, holding the header open during the refresh.
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (headerView != null) {
                // 头部视图保持在顶部，只是位置微调，与paddingTop保持间隙
                headerView.asView().setTranslationY(-maxDistance + paddingTop + value);
            }
            if (recyclerView != null) {
                recyclerView.setTranslationY(value);
            }
        });
        animator.start();

        // Updated right away rather than at the end of the animation, so a finishRefreshing call
        // during the animation starts its spring-back from triggerDistance.
        pullDistance = triggerDistance;

        if (listener != null) {
            // onRefresh runs immediately, not after the animation. The client must later call
            // finishRefreshing.
            listener.onRefresh();
        }
    }

    /**
     * 完成刷新
     */
    public void finishRefreshing(boolean animated) {
        // The flag is cleared before any animation, so new pulls and loads are allowed while the
        // header is still springing back.
        isRefreshing = false;

        if (headerView != null) {
            headerView.resetState();
        }

        int paddingTop = recyclerView != null ? recyclerView.getPaddingTop() : 0;

        if (animated) {
            // 回弹动画
            ValueAnimator animator = ValueAnimator.ofFloat(pullDistance, 0);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                if (headerView != null) {
                    headerView.asView().setTranslationY(-maxDistance + paddingTop + value);
                }
                if (recyclerView != null) {
                    recyclerView.setTranslationY(value);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 如果头部初始是隐藏的，则在回弹完成后隐藏
                    if (!showHeaderInitially && headerView != null) {
                        headerView.hideContent();
                    }
                }
            });
            animator.start();
        } else {
            // 直接重置
            if (headerView != null) {
                headerView.asView().setTranslationY(-maxDistance + paddingTop);
                // 如果头部初始是隐藏的，则立即隐藏
                if (!showHeaderInitially) {
                    headerView.hideContent();
                }
            }
            if (recyclerView != null) {
                recyclerView.setTranslationY(0);
            }
        }

        // Zeroed now, because the animator already holds its start value.
        pullDistance = 0;
    }

    /**
     * 完成加载更多
     */
    public void finishLoadMore() {
        isLoading = false;
        // The footer goes to IDLE (hidden) when more data remains and to NO_MORE otherwise, so
        // calling setHasMore(false) before this makes the footer end on NO_MORE.
        if (hasMore) {
            updateFooterState(LoadMoreFooterView.State.IDLE);
        } else {
            updateFooterState(LoadMoreFooterView.State.NO_MORE);
        }
    }

    /**
     * 加载更多失败
     */
    public void loadMoreFailed() {
        isLoading = false;
        // LOAD_FAILED is the only state in which a footer click retries the load.
        updateFooterState(LoadMoreFooterView.State.LOAD_FAILED);
    }

    /**
     * 重置状态并回到初始位置
     * @param animated 是否使用动画
     */
    public void reset(boolean animated) {
        // Uses the same spring-back as finishRefreshing but leaves isRefreshing and the header
        // state untouched. ACTION_UP uses it when the pull fell short of triggerDistance.
        int paddingTop = recyclerView != null ? recyclerView.getPaddingTop() : 0;

        if (animated) {
            // 回弹动画
            ValueAnimator animator = ValueAnimator.ofFloat(pullDistance, 0);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                if (headerView != null) {
                    // 头部视图保持在顶部，与paddingTop保持间隙
                    headerView.asView().setTranslationY(-maxDistance + paddingTop + value);
                }
                if (recyclerView != null) {
                    recyclerView.setTranslationY(value);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 如果头部初始是隐藏的，则在回弹完成后隐藏
                    if (!showHeaderInitially && headerView != null) {
                        headerView.hideContent();
                    }
                }
            });
            animator.start();
        } else {
            // 直接重置
            if (headerView != null) {
                // 头部视图保持在顶部，与paddingTop保持间隙
                headerView.asView().setTranslationY(-maxDistance + paddingTop);
                // 如果头部初始是隐藏的，则立即隐藏
                if (!showHeaderInitially) {
                    headerView.hideContent();
                }
            }
            if (recyclerView != null) {
                recyclerView.setTranslationY(0);
            }
        }

        pullDistance = 0;
    }

    /**
     * 检查是否正在刷新
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * 检查是否正在加载更多
     */
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * 不使用动画重置到初始位置
     */
    public void reset() {
        reset(false);
    }

    /**
     * 重置所有状态到初始位置
     * @param animated 是否使用动画
     */
    public void resetAll(boolean animated) {
        // 重置所有状态
        isRefreshing = false;
        isLoading = false;
        isPulling = false;
        pullDistance = 0;
        // hasMore returns to true, so a list that had reached its end can load again.
        hasMore = true;

        // 重置头部视图
        if (headerView != null) {
            headerView.resetState();

            // 获取paddingTop
            int paddingTop = recyclerView != null ? recyclerView.getPaddingTop() : 0;

            if (animated) {
                // Animates from the header's actual translation, because pullDistance was already
                // zeroed above.
                ValueAnimator headerAnimator = ValueAnimator.ofFloat(
                        headerView.asView().getTranslationY(),
                        -maxDistance + paddingTop
                );
                headerAnimator.setDuration(300);
                headerAnimator.setInterpolator(new DecelerateInterpolator());
                headerAnimator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    if (headerView != null) {
                        headerView.asView().setTranslationY(value);
                    }
                });
                headerAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 如果头部初始是隐藏的，则在回弹完成后隐藏
                        if (!showHeaderInitially && headerView != null) {
                            headerView.hideContent();
                        }
                    }
                });
                headerAnimator.start();
            } else {
                headerView.asView().setTranslationY(-maxDistance + paddingTop);
                // 如果头部初始是隐藏的，则立即隐藏
                if (!showHeaderInitially) {
                    headerView.hideContent();
                }
            }
        }

        // 重置RecyclerView位置
        if (recyclerView != null) {
            if (animated) {
                // Runs as a separate 300 ms animator alongside the header animator, also starting
                // from the current translation.
                ValueAnimator recyclerAnimator = ValueAnimator.ofFloat(
                        recyclerView.getTranslationY(), 0);
                recyclerAnimator.setDuration(300);
                recyclerAnimator.setInterpolator(new DecelerateInterpolator());
                recyclerAnimator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    if (recyclerView != null) {
                        recyclerView.setTranslationY(value);
                    }
                });
                recyclerAnimator.start();
            } else {
                recyclerView.setTranslationY(0);
            }
        }

        // 重置加载更多状态
        updateFooterState(LoadMoreFooterView.State.IDLE);
    }

    /**
     * 强制停止刷新状态
     */
    public void forceStopRefreshing() {
        // Does nothing unless a refresh is active; otherwise snaps the header and list back
        // without animation.
        if (isRefreshing) {
            finishRefreshing(false);
        }
    }

    /**
     * 强制停止加载更多状态
     */
    public void forceStopLoadMore() {
        // Unlike finishLoadMore, this ignores hasMore and always ends on IDLE.
        if (isLoading) {
            isLoading = false;
            updateFooterState(LoadMoreFooterView.State.IDLE);
        }
    }

    /**
     * 重新初始化状态，用于在视图状态改变后恢复
     */
    public void reinitialize() {
        // 停止所有可能的状态
        forceStopRefreshing();
        forceStopLoadMore();
        // Also sets hasMore and posts a final IDLE footer, and posted footer updates run in call
        // order.
        resetAll(false);

        // 重置所有标志位
        refreshEnabled = true;
        // Unlike resetAll, this also restores the enabled flags, undoing earlier
        // setRefreshEnabled(false) or setLoadMoreEnabled(false) calls.
        loadMoreEnabled = true;
        hasMore = true;

        // 重置状态变量
        pullDistance = 0;
        isPulling = false;
        isRefreshing = false;
        isLoading = false;

        // 确保头部视图处于正确状态
        if (headerView != null) {
            headerView.resetState();
            if (!showHeaderInitially) {
                headerView.hideContent();
            }
        }
    }

    /**
     * 清理资源
     */
    public void cleanup() {
        // 移除滚动监听器
        if (recyclerView != null && scrollListener != null) {
            // Only the scroll listener is removed. Once the references below are cleared, isAtTop
            // returns false and footer updates are skipped, so the still-registered touch listener
            // no longer starts a pull.
            recyclerView.removeOnScrollListener(scrollListener);
        }

        // 清理引用
        scrollListener = null;
        listener = null;
        loadMoreAdapter = null;
        recyclerView = null;
        layoutManager = null;
        headerView = null;
    }
}
