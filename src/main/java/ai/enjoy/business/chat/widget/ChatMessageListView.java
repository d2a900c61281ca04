/*
 * Hosts a chat message list: a vertical RecyclerView inside a FrameLayout, driven by a
 * ChatMessagesPresenter that owns the message data. The view acts as the presenter's View. The
 * presenter calls back through showMessages, addMessage, insertHistoryMessages and setLoading,
 * which refresh the adapter and keep the scroll position. A pull-down at the top of the list asks
 * the presenter for older messages. Touch handling layers three optional jobs: dismissing the
 * keyboard, the pull gesture, and long-press forwarding to a view placed beneath. A feature-gate
 * event subscription, tied to window attachment, triggers full list refreshes.
 */
package ai.enjoy.business.chat.widget;

import ai.enjoy.R;
import ai.enjoy.business.chat.adapter.ChatMessageAdapter;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.event.ChatPlaceOperateEventResolver;
import ai.enjoy.business.event.FeatureGateRefreshEventResolver;
import ai.enjoy.mgr.AudioPlayManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.location.UserLocationInfoVO;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.pulltorefresh.PullToLoadHeaderView;
import ai.enjoy.widgets.pulltorefresh.PullToRefreshLoadMoreHelper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 聊天消息列表自定义View
 * <p>
 * 集成下拉刷新和滚动监听功能，直接使用 Context
 */
public class ChatMessageListView extends FrameLayout implements ChatMessagesContract.View {

    /**
     * Accumulated scroll distance, in pixels, that handlePaddingOnScroll must exceed before it
     * toggles the top padding.
     */
    private static final int SCROLL_THRESHOLD = 100;

    /**
     * Receives the presenter's external load-more callback, wired in setOnLoadMoreListener.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Receives the RecyclerView's computeVerticalScrollOffset() after every scroll step, not the
     * per-step delta.
     */
    public interface OnScrollListener {
        void onScroll(int scrollOffset);
    }

    private RecyclerView recyclerView;
    /**
     * Main-looper handler that runOnUiThread uses to queue work coming from other threads.
     */
    private Handler mainHandler;
    private ChatMessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Owner of the message data; nulled by release(), after which every presenter-guarded call
     * here does nothing.
     */
    private ChatMessagesContract.Presenter presenter;

    /**
     * Top padding last set through setPadding, the value the scroll toggle restores;
     * currentTopPadding holds what is applied right now.
     */
    private int defaultTopPadding = 0;
    private int currentTopPadding = 0;
    /**
     * Reused whenever only the top padding changes, so the bottom padding survives those updates.
     */
    private int bottomPadding = 0;
    private View underlyingView;
    private GestureDetector gestureDetector;
    /**
     * Optional external listener; it only sees single taps while the long-press detector is being
     * fed.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener;
    /**
     * Defaults to true, so the gesture detector is never fed until setInterceptLongClick(false) is
     * called.
     */
    private boolean interceptLongClick = true;
    private boolean dismissKeyboardOnClick = true;

    // 下拉刷新辅助类
    private PullToRefreshLoadMoreHelper pullToLoadHelper;
    /**
     * Header shown during the pull gesture; kept so hint texts can be changed later.
     */
    private PullToLoadHeaderView pullToLoadHeaderView;

    // 滚动监听
    private OnLoadMoreListener loadMoreListener;
    /**
     * Null by default; the scroll callback checks it before computing an offset.
     */
    private OnScrollListener scrollListener;

    // 加载状态
    private boolean isLoading = false;

    // 滚动距离累计
    private int totalScrollDistance = 0;

    // ---- 消息垂直间距编排层 ----
    private ChatMessageVerticalPaddingHelper chatMessageVerticalPaddingHelper;

    /**
     * Subscription whose callback refreshes the whole list; registered in init and again on each
     * window attach.
     */
    private FeatureGateRefreshEventResolver featureGateRefreshEventResolver;
    /**
     * Guards against registering twice, because both init and onAttachedToWindow call
     * registerFeatureGateRefresh.
     */
    private boolean featureGateRefreshRegistered = false;

    /**
     * Every constructor funnels into init, so the three creation paths give the same setup.
     */
    public ChatMessageListView(Context context) {
        super(context);
        init(context);
    }

    public ChatMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatMessageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the view tree and wiring. The presenter must exist before the adapter, which takes it
     * as a constructor argument. presenter.attach runs only after the adapter is set, so callbacks
     * from the presenter find a ready adapter.
     */
    private void init(Context context) {
        // Bound to the main looper regardless of the thread constructing the view.
        mainHandler = new Handler(Looper.getMainLooper());
        // 默认透明背景
        setBackgroundColor(0x00000000);

        // 创建 RecyclerView
        recyclerView = new RecyclerView(context);
        // The list fills this container so the pull header and padding logic act on the whole
        // area.
        FrameLayout.LayoutParams rvParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        recyclerView.setLayoutParams(rvParams);
        recyclerView.setBackgroundColor(0x00000000); // 默认透明背景

        // 创建 LayoutManager
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // 间距编排层在 setAdapter 之前注册
        chatMessageVerticalPaddingHelper = new ChatMessageVerticalPaddingHelper(context, recyclerView);
        chatMessageVerticalPaddingHelper.setupRecyclerViewVerticalPadding(true);

        // Each list view creates its own presenter and model instead of receiving one.
        presenter = new ChatMessagesPresenter(new ChatMessagesModel());
        featureGateRefreshEventResolver =
                new FeatureGateRefreshEventResolver(new FeatureGateRefreshEventResolver.Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
        registerFeatureGateRefresh();

        // 创建 Adapter
        adapter = new ChatMessageAdapter(context, presenter);
        recyclerView.setAdapter(adapter);

        // 注意：使用SimpleOnGestureListener来检测长按，但不拦截事件
        // 长按事件会通过dispatchTouchEvent检测，并转发到底层View

        // 设置 Presenter 的 View
        presenter.attach(this);

        // 添加滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 通知滚动监听器
                if (scrollListener != null) {
                    int currentDistance = recyclerView.computeVerticalScrollOffset();
                    scrollListener.onScroll(currentDistance);
                }
            }
        });

        // 添加 RecyclerView 到布局
        addView(recyclerView);

        // 初始化下拉刷新
        initPullToLoad(context);

        // Row actions: refresh and "more" are delegated to the presenter, highlight only shows a
        // coming-soon toast.
        adapter.setOnMessageActionListener(new ChatMessageAdapter.onMessageActionListener() {
            @Override
            public void onMessageRefreshAction(ChatMessage message, View anchorView) {
                if (presenter != null) {
                    presenter.refreshMessage(message);
                }
            }

            @Override
            public void onMessageHighLightAction(ChatMessage message, View anchorView) {
                EToast.showCustom(getActivity(), R.string.coming_soon, Toast.LENGTH_SHORT);
            }

            @Override
            public void onMessageMoreAction(ChatMessage message, View anchorView) {

                if (presenter != null) {
                    // The boolean flag is passed through unchanged to the presenter.
                    presenter.moreSuggestMessage(message, true);
                }
            }
        });

    }

    /**
     * 初始化下拉刷新功能
     */
    private void initPullToLoad(Context context) {
        // 创建 Header View
        pullToLoadHeaderView = new PullToLoadHeaderView(context, 300f);

        // 创建辅助类
        pullToLoadHelper = new PullToRefreshLoadMoreHelper(recyclerView);

        // 设置 Header View
        pullToLoadHelper.setHeaderView(pullToLoadHeaderView);

        // 默认不显示 Header
        pullToLoadHelper.setShowHeaderInitially(false);

        // 禁用底部加载（只使用顶部下拉刷新）
        pullToLoadHelper.setLoadMoreEnabled(false);

        // 设置回调
        pullToLoadHelper.setOnRefreshLoadMoreListener(new PullToRefreshLoadMoreHelper.OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新：加载更多消息
                if (presenter != null) {
                    presenter.onLoadMoreRequested();
                }
            }

            @Override
            public void onLoadMore() {
                // 不使用底部加载
            }
        });
    }

    /**
     * 处理滚动时的隐藏顶部区域逻辑
     * 累计滚动距离达到阈值时切换 padding，并重置 totalScrollDistance
     */
    private void handlePaddingOnScroll(int dy) {
        // 使用累计滚动距离，而不是单次滚动距离
        totalScrollDistance -= dy;

        int oldPadding = currentTopPadding;
        int newPadding;

        if (totalScrollDistance > SCROLL_THRESHOLD) {
            // 达到阈值，设置为 0，并立即重置距离，允许再次触发
            totalScrollDistance = 0;
            newPadding = 0;
        } else if (totalScrollDistance < -SCROLL_THRESHOLD) {
            // 达到阈值，设置为默认值，并立即重置距离，允许再次触发
            totalScrollDistance = 0;
            newPadding = defaultTopPadding;
        } else {
            // 不触发，保持当前值
            newPadding = currentTopPadding;
        }

        // 如果需要调整 padding（值发生变化）
        if (oldPadding != newPadding) {
            android.util.Log.d("ChatPadding", "dy: " + dy + ", totalScrollDistance: " + totalScrollDistance +
                    ", threshold: " + SCROLL_THRESHOLD + ", changing padding from " + currentTopPadding + " to " + newPadding);
            // 调用 updatePadding 来调整 padding 和滚动位置
            updatePadding(newPadding);
        }
    }

    /**
     * Update top padding while keeping the current view position
     *
     * @param newTopPadding New top padding
     */
    private void updatePadding(int newTopPadding) {
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            // No visible items, set padding directly
            currentTopPadding = newTopPadding;
            recyclerView.setPadding(0, newTopPadding, 0, bottomPadding);
            return;
        }

        // Get current top position of the view
        View child = layoutManager.findViewByPosition(position);
        if (child == null) {
            currentTopPadding = newTopPadding;
            recyclerView.setPadding(0, newTopPadding, 0, bottomPadding);
            return;
        }
        int top = child.getTop();

        // Update padding
        currentTopPadding = newTopPadding;
        recyclerView.setPadding(0, newTopPadding, 0, bottomPadding);

        // Scroll to compensate for padding change
        layoutManager.scrollToPositionWithOffset(position, top);
    }

    /**
     * 设置消息数据
     *
     * @param messages 消息列表
     */
    public void setMessages(List<ChatMessage> messages) {
        if (presenter != null) {
            presenter.setMessages(messages);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置底层 View（如 WebView），用于事件转发
     * 当检测到长按时，会转发触摸事件到底层View
     * <p>
     * 使用GestureDetector检测长按
     * <p>
     * 重要：此方法应该在 View 完全初始化和布局完成后调用，
     * 以确保坐标转换的准确性
     *
     * @param view 底层 View（如 WebView）
     */
    public void setUnderlyingView(View view) {
        if (view == null) return;
        this.underlyingView = view;

        // 创建GestureDetector来检测长按（只检测，不消费事件）
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {

                // Rechecks the flag because it may have changed after the press began.
                if (!interceptLongClick && underlyingView != null) {
                    Log.d("ChatMessageListView", "长按检测到，转发到底层 View");
                    // 获取ChatMessageListView和底层View在屏幕中的位置
                    int[] chatMessageListLocation = new int[2];
                    int[] underlyingLocation = new int[2];
                    ChatMessageListView.this.getLocationOnScreen(chatMessageListLocation);
                    underlyingView.getLocationOnScreen(underlyingLocation);

                    // 将ChatMessageListView坐标转换为底层View坐标
                    // 使用RawX/RawY（屏幕绝对坐标），然后减去底层View的屏幕位置
                    float screenX = e.getRawX();
                    float screenY = e.getRawY();
                    // Example: a press at raw screen (500, 800) over a view whose screen origin is
                    // (0, 200) becomes (500, 600) in that view's coordinates.
                    float targetX = screenX - underlyingLocation[0];
                    float targetY = screenY - underlyingLocation[1];

                    // 创建转换后的MotionEvent
                    MotionEvent transformedEvent = MotionEvent.obtain(
                            e.getDownTime(),
                            e.getEventTime(),
                            MotionEvent.ACTION_DOWN,
                            targetX,
                            targetY,
                            e.getMetaState()
                    );

                    // 转发到底层View
                    underlyingView.dispatchTouchEvent(transformedEvent);
                    // The event is recycled after dispatch because MotionEvent.obtain takes it
                    // from a shared pool.
                    transformedEvent.recycle();

                    // 触发底层View的长按
                    underlyingView.performLongClick();
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Forwards the tap to the external listener; the detector's own default return
                // value is still used.
                if (gestureListener != null) {
                    gestureListener.onSingleTapUp(e);
                }
                return super.onSingleTapUp(e);
            }
        }
        );
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 只检测长按，不拦截任何事件
        if (!interceptLongClick && gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        // 始终返回super.dispatchTouchEvent，让ChatMessageListView正常处理所有事件
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 滚动到最后一条消息（统一滚动到底部方法）
     * <p>
     * 使用此方法来执行所有滚动到底部的操作
     */
    public void scrollToBottom() {
        int itemCount = adapter.getItemCount();
        if (itemCount > 0) {
            recyclerView.smoothScrollToPosition(itemCount - 1);
        }
    }

    /**
     * Jumps without animation, as used after full reloads in showMessages.
     */
    public void scrollToBottomImmediately() {
        int itemCount = adapter.getItemCount();
        if (itemCount > 0) {
            recyclerView.scrollToPosition(itemCount - 1);
        }
    }

    /**
     * 判断是否已滚动到底部
     *
     * @return true 如果已滚动到底部，false 否则
     */
    private boolean isScrolledToBottom() {
        if (recyclerView == null || adapter == null) {
            return true;
        }
        int itemCount = adapter.getItemCount();
        if (itemCount <= 0) {
            return true;
        }
        ChatInfoProvider chatInfoProvider = null;
        if (getPresenter() != null && getPresenter().getChatMessagesModel() != null) {
            chatInfoProvider = getPresenter().getChatMessagesModel().getChatInfoProvider();
        }
        // Immersive mode counts as being at the bottom, so new messages always follow in that
        // mode.
        boolean isImmersiveMode = BusinessDataCacheManager.getInstance().getChatImmersiveMode(chatInfoProvider);
        if (isImmersiveMode) {
            return true;
        }
        // 使用 RecyclerView 的 canScrollVertically 方法判断是否能继续向下滚动
        return !recyclerView.canScrollVertically(1);
    }

    /**
     * 设置顶部和底部padding
     * 调整滚动位置，使第一个可见项的相对位置不随顶部 padding 变化
     *
     * @param topPadding    顶部间距（像素）
     * @param bottomPadding 底部间距（像素）
     */
    public void setPadding(int topPadding, int bottomPadding) {
        // 获取当前第一个可见的消息
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition);

        // 记录第一个可见消息相对于RecyclerView的偏移量
        int firstVisibleViewTop = 0;
        if (firstVisibleView != null) {
            firstVisibleViewTop = firstVisibleView.getTop();
        }

        // 更新padding值
        this.defaultTopPadding = topPadding;
        // Both fields are reset, so any earlier scroll toggle is discarded in favour of the new
        // default.
        this.currentTopPadding = topPadding;
        this.bottomPadding = bottomPadding;

        // 设置padding
        recyclerView.setPadding(0, topPadding, 0, bottomPadding);

        // 调整滚动位置以保持第一个可见项的相对位置不变
        if (firstVisibleView != null) {
            // 调整滚动位置，补偿padding变化，保持第一个可见项的相对位置不变
            int newFirstVisibleViewTop = firstVisibleViewTop - topPadding;
            // Skipped when no item is visible, for example on an empty list.
            layoutManager.scrollToPositionWithOffset(firstVisiblePosition, newFirstVisibleViewTop);
        }
    }

    /**
     * 设置RecyclerView的顶部Padding，使内容往下移
     *
     * @param topPadding 顶部间距（像素）
     */
    public void setDefaultTopPadding(int topPadding) {
        // Keeps the stored bottom padding.
        setPadding(topPadding, this.bottomPadding);
    }

    /**
     * 设置RecyclerView的底部Padding，使内容往上缩
     *
     * @param bottomPadding 底部间距（像素）
     */
    public void setBottomPadding(int bottomPadding) {
        // Uses the default top padding, not the currently applied one.
        setPadding(this.defaultTopPadding, bottomPadding);
    }

    /**
     * 设置是否拦截长按事件
     * false: 长按事件会转发到底层View（WebView）
     * true: 长按事件由ChatMessageListView自己处理
     * <p>
     * 注意：不拦截时，长按事件会被检测并转发，且拦截器不会拦截事件，
     * 确保RecyclerView可以接收到事件
     *
     * @param intercept 是否拦截，默认 true
     */
    public void setInterceptLongClick(boolean intercept) {
        // Read on every dispatched event, so a change applies from the next touch event.
        this.interceptLongClick = intercept;
    }

    /**
     * 设置是否在点击时收起键盘
     *
     * @param dismiss 是否需要收起键盘，默认 true
     */
    public void setDismissKeyboardOnClick(boolean dismiss) {
        // Checked on each ACTION_DOWN in onInterceptTouchEvent.
        this.dismissKeyboardOnClick = dismiss;
    }


    // ==================== 下拉刷新功能 ====================

    /**
     * 启用/禁用下拉刷新
     */
    public void setPullToLoadEnabled(boolean enabled) {
        if (pullToLoadHelper != null) {
            // The same switch that disableLoadMore and enableLoadMore flip, so the presenter can
            // override this later.
            pullToLoadHelper.setRefreshEnabled(enabled);
        }
    }

    /**
     * 是否启用下拉刷新
     */
    public boolean isPullToLoadEnabled() {
        return pullToLoadHelper != null && pullToLoadHelper.isRefreshEnabled();
    }

    /**
     * 设置下拉刷新参数
     *
     * @param headerHeight     Header 高度
     * @param triggerThreshold 触发刷新阈值
     * @param dragRatio        下拉阻尼系数
     */
    public void setPullToLoadParameters(float headerHeight, float triggerThreshold, float dragRatio) {
        if (pullToLoadHelper != null) {
            pullToLoadHelper.setParameters(headerHeight, triggerThreshold, dragRatio);
        }
    }

    /**
     * 设置 Header 提示文字
     */
    public void setPullToLoadHintTexts(String pullText, String releaseText, String loadingText) {
        if (pullToLoadHeaderView != null) {
            pullToLoadHeaderView.setHintTexts(pullText, releaseText, loadingText);
        }
    }

    /**
     * 设置加载更多监听器
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        // The lambda reads the field at call time, so setting null later makes the callback a
        // no-op without re-registering.
        this.loadMoreListener = listener;
        // 同时设置到 Presenter
        if (presenter != null) {
            presenter.setExternalLoadMoreCallback(() -> {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            });
        }
    }

    /**
     * 设置滚动监听器
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * 设置消息项点击事件监听器
     */
    public void setOnMessageClickListener(ChatMessageAdapter.OnMessageClickListener listener) {
        // The adapter is dereferenced directly, so this must not be called before init completes.
        adapter.setOnMessageClickListener(listener);
    }

    @Override
    public ChatMessageAdapter getAdapter() {
        return adapter;
    }

    public void setMessageActionsEnabled(boolean enabled) {
        if (adapter != null) {
            adapter.setMessageActionsEnabled(enabled);
        }
    }

    /**
     * 设置是否启用语音条播放，并刷新列表
     */
    public void setVoicePlaybackEnabled(boolean enabled) {
        if (adapter != null) {
            adapter.setVoicePlaybackEnabled(enabled);
            // A full refresh so that visible voice rows redraw with the new setting.
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isVoicePlaybackEnabled() {
        // Reports enabled when there is no adapter.
        return adapter == null || adapter.isVoicePlaybackEnabled();
    }

    /**
     * 通知数据变更
     */
    @Override
    public void notifyDataSetChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Forwards to the spacing helper that init already enabled.
     */
    public void setupRecyclerViewVerticalPadding(boolean enable) {
        if (chatMessageVerticalPaddingHelper != null) {
            chatMessageVerticalPaddingHelper.setupRecyclerViewVerticalPadding(enable);
        }
    }

    /**
     * 显示选房，以当前会话 ID 发送选房事件
     */
    @Override
    public void showHouseChooseView(ChatInteractiveType format, String a_text, Long b_text, String c_text, List<UserLocationInfoVO> v_text, Long ext) {
        if (getPresenter() != null && getPresenter().getChatMessagesModel() != null && getPresenter().getChatMessagesModel().getChatInfoProvider() != null) {
            ChatPlaceOperateEventResolver.post(
                    format, a_text, getPresenter().getChatMessagesModel().getChatInfoProvider().getConversationId(), c_text, v_text, ext
            );
        }
    }
    // ==================== ChatMessagesContract.View 接口实现 ====================

    /**
     * 设置手势监听器
     *
     * @param listener GestureDetector 的监听器
     */
    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        // Takes effect only for taps seen by the detector created in setUnderlyingView.
        this.gestureListener = listener;
    }


    @Override
    public void showMessages(List<ChatMessage> messages) {
        // Resetting the counter keeps scroll distance from before the reload from counting toward
        // the next toggle.
        totalScrollDistance = 0;
        // 重置滚动距离
        post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                scrollToBottomImmediately();
            }
        });
    }


    @Override
    public void addMessage(ChatMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isAtBottom = isScrolledToBottom();
                if (adapter != null && presenter != null) {
                    // 通知数据变更
                    presenter.getMessageCount();
                    adapter.notifyDataSetChanged();
                }
                // An ActionableMessage whose subActionType equals 3 scrolls to the bottom even
                // when the user had scrolled up.
                if (message instanceof ActionableMessage) {
                    if (((ActionableMessage) message).subActionType == 3) {
                        // Posting to the RecyclerView runs the scroll after the relayout caused by
                        // the refresh, when the new last position exists.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollToBottom();
                            }
                        });
                        return;
                    }
                }
                if (isAtBottom) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToBottom();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void removeLoadingMessage(int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (index > 0 && adapter != null && presenter != null) {
                    int timeCount = presenter.getMessageCount();
                    adapter.notifyItemRangeRemoved(timeCount, index);
                }
            }
        });
    }

    @Override
    public void insertHistoryMessages(List<ChatMessage> messages) {
        // An empty or null batch returns early, avoiding a zero-count insert notification and a
        // pointless re-anchor.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // 保存滚动位置
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int offset = 0;
        View firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition);
        if (firstVisibleView != null) {
            // Measured from the padded top to match how scrollToPositionWithOffset interprets its
            // offset.
            offset = firstVisibleView.getTop() - recyclerView.getPaddingTop();
        }
        // The values are copied into finals because the Runnable may run later on the main thread.
        final int insertedCount = messages.size();
        final int savedPosition = firstVisiblePosition;
        final int savedOffset = offset;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 通知 adapter 插入项
                if (adapter != null) {
                    adapter.notifyItemRangeInserted(0, insertedCount);
                }
                // 恢复滚动位置
                layoutManager.scrollToPositionWithOffset(savedPosition + insertedCount, savedOffset);
            }
        });
    }


    @Override
    public void setLoading(boolean loading) {
        isLoading = loading;
        // 如果加载完成，隐藏刷新Header
        if (!loading && pullToLoadHelper != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pullToLoadHelper.finishRefreshing(true);
                }
            });
        }
    }

    @Override
    public void disableLoadMore() {
        if (pullToLoadHelper != null) {
            pullToLoadHelper.setRefreshEnabled(false);
        }
    }

    @Override
    public void enableLoadMore() {
        if (pullToLoadHelper != null) {
            pullToLoadHelper.setRefreshEnabled(true);
        }
    }

    @Override
    public ChatMessagesContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext() until it finds an Activity. It
     * returns null if the chain ends without one, for example with an application context.
     */
    @Override
    public Activity getActivity() {
        // 沿 ContextWrapper 链查找 Activity
        Context context = getContext();
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public PullToRefreshLoadMoreHelper getPullToLoadHelper() {
        return pullToLoadHelper;
    }

    public boolean isLoading() {
        return isLoading;
    }

    // ==================== 触摸事件处理 ====================

    /**
     * 拦截触摸事件，处理下拉刷新手势
     * 在 Loading 状态下直接交给父类处理，不拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dismissKeyboardOnClick) {
            dismissKeyboard();
        }
        // Loading 状态下直接交给父类处理
        if (presenter != null && presenter.isLoading()) {
            return super.onInterceptTouchEvent(ev);
        }

        // 优先处理下拉刷新手势
        if (pullToLoadHelper != null && pullToLoadHelper.shouldInterceptTouchEvent(ev)) {
            return true; // 拦截手势，由我们处理
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 处理触摸事件
     * 在 Loading 状态下直接交给父类处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Loading 状态下直接交给父类处理
        if (presenter != null && presenter.isLoading()) {
            return super.onTouchEvent(ev);
        }

        // 处理下拉刷新手势
        if (pullToLoadHelper != null && pullToLoadHelper.handleTouchEvent(ev)) {
            return true;
        }

        return super.onTouchEvent(ev);
    }

    private void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses this view's window token, so the keyboard is hidden for the window that
            // contains the list.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * 获取内部 RecyclerView（用于外部设置监听等）
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Idempotent through the flag; init and every window attach call it.
     */
    private void registerFeatureGateRefresh() {
        if (featureGateRefreshEventResolver != null && !featureGateRefreshRegistered) {
            featureGateRefreshEventResolver.register(FeatureGateRefreshEventResolver.FeatureGateRefreshEvent.class);
            featureGateRefreshRegistered = true;
        }
    }

    /**
     * Idempotent through the flag, so detaching after release() is harmless.
     */
    private void unregisterFeatureGateRefresh() {
        if (featureGateRefreshEventResolver != null && featureGateRefreshRegistered) {
            featureGateRefreshEventResolver.unregister();
            featureGateRefreshRegistered = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-subscribes when the view returns to a window after a detach removed the subscription.
        registerFeatureGateRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterFeatureGateRefresh();
    }

    /**
     * 释放资源
     */
    public void release() {
        unregisterFeatureGateRefresh();
        AudioPlayManager.getInstance().release();
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }

    /**
     * Run task on UI thread
     *
     * @param task Task to execute
     */
    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Already on UI thread, execute directly
            task.run();
        } else {
            // Not on UI thread, post to main thread
            mainHandler.post(task);
        }
    }
}
