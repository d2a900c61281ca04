package ai.enjoy.utils;

import android.view.View;

/**
 * 防抖工具类
 * <p>
 * 使用方式：
 * 1. 包装普通点击事件：view.setOnClickListener(ThrottleUtils.throttle(v -> { ... }));
 * 2. 手动判断：if (ThrottleUtils.isFastAction()) { ... }
 */
public class ThrottleUtils {

    /**
     * 默认防抖间隔：600ms
     */
    private static final long DEFAULT_THROTTLE_MS = 600L;

    /**
     * 全局最后一次点击时间（用于 isFastAction）
     */
    private static long sLastGlobalClickTime = 0L;

    private ThrottleUtils() {
        // 工具类不允许实例化
    }

    /**
     * 判断是否为快速重复操作（使用默认 600ms 间隔）
     *
     * @return true 表示是快速重复操作，应该被拦截；false 表示可以执行
     */
    public static boolean isFastAction() {
        return isFastAction(DEFAULT_THROTTLE_MS);
    }

    /**
     * 判断是否为快速重复操作
     *
     * @param throttleMs 防抖间隔（毫秒）
     * @return true 表示是快速重复操作，应该被拦截；false 表示可以执行
     */
    public static boolean isFastAction(long throttleMs) {
        // A single timestamp is shared by every caller of isFastAction, so an action anywhere in
        // the app blocks all others within the interval.
        long currentTime = System.currentTimeMillis();
        // The time is updated even when the action is blocked. A burst of taps less than
        // throttleMs apart stays blocked until there is a full gap. With 600 ms, taps at 0, 500
        // and 1000 give pass, blocked, blocked.
        if (currentTime - sLastGlobalClickTime < throttleMs) {
            // 快速重复操作，拦截
            sLastGlobalClickTime = currentTime;
            return true;
        }
        // 可以执行，更新时间
        sLastGlobalClickTime = currentTime;
        return false;
    }

    /**
     * 包装普通点击事件，自动防抖（使用默认 600ms 间隔）
     * <p>
     * 使用示例：
     * myButton.setOnClickListener(ThrottleUtils.throttle(v -> {
     * // 点击事件处理
     * }));
     *
     * @param delegate 原始的点击监听器
     * @return 防抖后的点击监听器
     */
    public static View.OnClickListener throttle(View.OnClickListener delegate) {
        return throttle(delegate, DEFAULT_THROTTLE_MS);
    }

    /**
     * 包装普通点击事件，自动防抖
     * <p>
     * 使用示例：
     * myButton.setOnClickListener(ThrottleUtils.throttle(v -> {
     * // 点击事件处理
     * }, 600));
     *
     * @param delegate   原始的点击监听器
     * @param throttleMs 防抖间隔（毫秒）
     * @return 防抖后的点击监听器
     */
    public static View.OnClickListener throttle(View.OnClickListener delegate, long throttleMs) {
        return new ThrottleClickListener(delegate, throttleMs);
    }

    /**
     * 包装普通点击事件，自动防抖（使用默认 600ms 间隔）
     * <p>
     * 使用示例：
     * ThrottleUtils.setThrottleClick(myButton, v -> {
     * // 点击事件处理
     * });
     *
     * @param view     目标 View
     * @param delegate 原始的点击监听器
     */
    public static void setThrottleClick(View view, View.OnClickListener delegate) {
        setThrottleClick(view, delegate, DEFAULT_THROTTLE_MS);
    }

    /**
     * 包装普通点击事件，自动防抖
     * <p>
     * 使用示例：
     * ThrottleUtils.setThrottleClick(myButton, v -> {
     * // 点击事件处理
     * }, 600);
     *
     * @param view       目标 View
     * @param delegate   原始的点击监听器
     * @param throttleMs 防抖间隔（毫秒）
     */
    public static void setThrottleClick(View view, View.OnClickListener delegate, long throttleMs) {
        // A null view is ignored.
        if (view != null) {
            view.setOnClickListener(throttle(delegate, throttleMs));
        }
    }

    /**
     * 防抖点击监听器包装类
     */
    private static class ThrottleClickListener implements View.OnClickListener {

        private final View.OnClickListener delegate;
        private final long throttleMs;
        /**
         * Each listener keeps its own time, which changes only when a click passes. Taps at 0, 500
         * and 1000 with 600 ms give pass, blocked, pass. Starting at 0 lets the first click
         * through.
         */
        private long lastClickTime = 0L;

        ThrottleClickListener(View.OnClickListener delegate, long throttleMs) {
            this.delegate = delegate;
            this.throttleMs = throttleMs;
        }

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime >= throttleMs) {
                // 可以执行，更新时间并调用原始点击事件
                lastClickTime = currentTime;
                // With a null delegate, clicks are still throttled but do nothing.
                if (delegate != null) {
                    delegate.onClick(v);
                }
            }
        }
    }
}
