/*
 * Drives a pull-down-to-load gesture for a RecyclerView laid out by a LinearLayoutManager, moving
 * a header view and the list itself by a damped pull distance. The host first passes touch events
 * to shouldInterceptTouchEvent, which claims the gesture once the list is at its top and the
 * finger has moved down past the touch slop. Claimed events then go to handleTouchEvent, which
 * builds up pullDistance and repositions both views. On release the pull either starts a load,
 * which pins the header at triggerDistance and calls the listener, or animates back to zero. Touch
 * handling is ignored while loading, so the caller must call finishLoading to end a load.
 */
package ai.enjoy.widgets.pulltorefresh;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 下拉加载辅助类
 * 负责处理滑动逻辑、触摸事件分发和状态管理
 */
@Deprecated
public class PullToLoadHelper {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PullToLoadHeaderView headerView;

    /**
     * Raw screen Y of the last ACTION_DOWN; interception measures the total drag from here, while
     * lastY holds the previous consumed Y so each move adds only its own delta.
     */
    private float initialY;
    private float lastY;
    /**
     * Damped offset in pixels, held between 0 and maxDistance during a drag; the list is
     * translated by it and the header by it minus maxDistance.
     */
    private float pullDistance = 0f;
    private boolean isPulling = false;
    private boolean isLoading = false;
    private boolean enabled = true;

    // 触发加载的距离阈值
    private float triggerDistance = 200f;
    // 头部最大可移动距离
    private float maxDistance = 300f;
    // 阻尼系数，越大下拉越难
    private float resistance = 2.5f;

    /**
     * Scaled system slop in pixels; a downward drag must exceed it before the gesture is
     * intercepted.
     */
    private int touchSlop;

    private OnLoadListener loadListener;

    public interface OnLoadListener {
        void onLoad();
    }

    @Deprecated
    public PullToLoadHelper(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
    }

    /**
     * 设置头部布局
     */
    public void setHeaderView(PullToLoadHeaderView headerView) {
        this.headerView = headerView;
        if (headerView != null) {
            // 初始隐藏头部
            headerView.setTranslationY(-maxDistance);
        }
    }

    /**
     * 设置是否启用下拉加载
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled && headerView != null) {
            headerView.setVisibility(View.GONE);
        } else if (enabled && headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查是否启用下拉加载
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置加载监听器
     */
    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * 设置参数
     */
    public void setParameters(float triggerDistance, float maxDistance, float resistance) {
        // Values are stored as given; each move delta is divided by resistance, so with 2.5 a 100
        // px finger move adds 40 px of pull.
        this.triggerDistance = triggerDistance;
        this.maxDistance = maxDistance;
        this.resistance = resistance;
    }

    /**
     * 处理触摸事件拦截
     * 
     * @return true: 拦截事件, false: 不拦截
     */
    public boolean shouldInterceptTouchEvent(MotionEvent event) {
        // While disabled or loading, no gesture is claimed and the list scrolls normally.
        if (!enabled || isLoading) {
            return false;
        }

        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getRawY();
                lastY = initialY;
                isPulling = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Only claims the gesture when the first item is flush with the top; otherwise the
                // move stays a normal RecyclerView scroll.
                if (!isAtTop()) {
                    return false;
                }

                float moveY = event.getRawY();
                // Total drag since the down point, e.g. with a slop of 8 a finger 10 px below
                // initialY is intercepted and one 5 px below is not.
                float deltaY = moveY - initialY;

                // 检查是否开始拉动
                if (deltaY > touchSlop) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * 处理触摸事件
     * 
     * @return true: 事件已消费, false: 事件未消费
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (!enabled || isLoading) {
            return false;
        }

        int action = event.getAction();
        float currentY = event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialY = currentY;
                lastY = initialY;
                pullDistance = 0f;
                isPulling = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Per-event delta from the last consumed position, not the total drag.
                float deltaY = currentY - lastY;

                // A first upward move is refused; once isPulling is set, upward moves are accepted
                // and shrink pullDistance.
                if (!isAtTop() || (deltaY <= 0 && !isPulling)) {
                    return false;
                }

                // 应用阻尼效果
                pullDistance += deltaY / resistance;

                // 边界检查
                if (pullDistance < 0) {
                    // Clamping keeps the offset in range, e.g. with maxDistance 300 and
                    // pullDistance 290, a 50 px move adds 20 and is cut back to 300.
                    pullDistance = 0;
                }
                if (pullDistance > maxDistance) {
                    pullDistance = maxDistance;
                }

                if (pullDistance > 0) {
                    isPulling = true;
                    updateHeaderPosition();
                }

                // Refused moves return before this line, so the next delta spans from the last
                // consumed position.
                lastY = currentY;
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap or a gesture that never produced a pull is left unconsumed.
                if (!isPulling) {
                    return false;
                }

                isPulling = false;

                // 判断是否触发加载
                if (pullDistance >= triggerDistance && !isLoading) {
                    // With the defaults, a release at a 220 px pull starts loading, while one at
                    // 150 springs back through reset(true).
                    startLoading();
                } else {
                    reset(true);
                }

                return true;
        }

        return false;
    }

    /**
     * 判断RecyclerView是否在顶部
     */
    private boolean isAtTop() {
        if (layoutManager.findFirstVisibleItemPosition() != 0) {
            return false;
        }

        // Position 0 may be reported first yet have no attached view, which counts as not at the
        // top.
        View firstView = layoutManager.findViewByPosition(0);
        if (firstView == null) {
            return false;
        }

        int top = firstView.getTop();
        int paddingTop = recyclerView.getPaddingTop();

        // Allows up to 3 px between the first child's top and the list's top padding.
        return Math.abs(top - paddingTop) <= 3; // 允许一点点误差
    }

    /**
     * 更新头部位置和状态
     */
    private void updateHeaderPosition() {
        // Without a header nothing moves, not even the list.
        if (headerView == null)
            return;

        // With maxDistance 300 and pullDistance 120, the header sits at -180 and the list at 120.
        float translation = -maxDistance + pullDistance;
        headerView.setTranslationY(translation);
        recyclerView.setTranslationY(pullDistance);

        if (pullDistance >= triggerDistance) {
            headerView.setReleaseState();
        } else {
            headerView.setPullingState();
        }
    }

    /**
     * 开始加载
     */
    private void startLoading() {
        isLoading = true;

        if (headerView != null) {
            headerView.setLoadingState();
        }

        // 动画展示头部在固定位置
        ValueAnimator animator = ValueAnimator.ofFloat(pullDistance, triggerDistance);
        // Runs over 200 ms from the release position to triggerDistance; pullDistance is set to
        // that end value at once, so a later finishLoading animates from triggerDistance.
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (headerView != null) {
                headerView.setTranslationY(-maxDistance + value);
            }
            recyclerView.setTranslationY(value);
        });

        animator.start();
        pullDistance = triggerDistance;

        if (loadListener != null) {
            // Called synchronously right after the animation starts, with isLoading already true.
            loadListener.onLoad();
        }
    }

    /**
     * 完成加载
     * 
     * @param animate 是否需要动画
     */
    public void finishLoading(boolean animate) {
        // Clearing the flag first lets gestures be accepted again while the return animation is
        // still running.
        isLoading = false;

        if (headerView != null) {
            headerView.resetState();
        }

        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(pullDistance, 0);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                if (headerView != null) {
                    headerView.setTranslationY(-maxDistance + value);
                }
                recyclerView.setTranslationY(value);
            });

            animator.start();
        } else {
            if (headerView != null) {
                headerView.setTranslationY(-maxDistance);
            }
            recyclerView.setTranslationY(0);
        }

        // Zeroed immediately; the animator drives only the view translations.
        pullDistance = 0;
    }

    /**
     * 重置状态
     */
    public void reset(boolean animate) {
        // Same return path as finishLoading but leaves isLoading and the header state untouched;
        // the release path in handleTouchEvent uses it for pulls that fall short of the trigger.
        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(pullDistance, 0);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                if (headerView != null) {
                    headerView.setTranslationY(-maxDistance + value);
                }
                recyclerView.setTranslationY(value);
            });

            animator.start();
        } else {
            if (headerView != null) {
                headerView.setTranslationY(-maxDistance);
            }
            recyclerView.setTranslationY(0);
        }

        pullDistance = 0;
    }

    /**
     * 判断是否正在加载
     */
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * 获取头部视图
     */
    public PullToLoadHeaderView getHeaderView() {
        return headerView;
    }
}
