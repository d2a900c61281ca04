/*
 * Runs work on the main thread through one shared Handler and keeps a keyed registry of delayed
 * tasks, where a new task under a key replaces the pending one. Named tasks are wrapped, and the
 * wrapper is what both the Handler and the map hold. They must therefore be cancelled by key
 * rather than with the Runnable passed in.
 */
package ai.enjoy.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 线程切换 + 延迟任务工具类
 */
public final class ThreadUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING_TASKS = new ConcurrentHashMap<>();

    private ThreadUtil() {}

    /* ---------- 线程切换 ---------- */

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** 在主线程执行，若已在主线程则直接执行 */
    public static void runOnMainThread(Runnable task) {
        // Runs inline when already on the main thread, so, unlike postToMainThread, the task
        // finishes before this returns rather than after the current message.
        if (isMainThread()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }

    public static void postToMainThread(Runnable task) {
        MAIN_HANDLER.post(task);
    }

    public static void postToMainThread(Runnable task, long delayMs) {
        MAIN_HANDLER.postDelayed(task, delayMs);
    }

    /* ---------- 延迟任务 ---------- */

    /** 延迟执行任务（主线程） */
    public static void postDelayed(Runnable task, long delayMs) {
        MAIN_HANDLER.postDelayed(task, delayMs);
    }

    /** 命名延迟任务：相同 key 的新任务会自动取消旧的 */
    public static void postDelayed(String key, long delayMs, Runnable task) {
        cancel(key);
        // The wrapper drops its key before running, so the task may post a new task under the same
        // key without cancelling it.
        Runnable wrapper = () -> {
            PENDING_TASKS.remove(key);
            task.run();
        };
        PENDING_TASKS.put(key, wrapper);
        MAIN_HANDLER.postDelayed(wrapper, delayMs);
    }

    /* ---------- 取消任务 ---------- */

    public static void cancel(Runnable task) {
        MAIN_HANDLER.removeCallbacks(task);
    }

    /** 取消命名任务 */
    public static void cancel(String key) {
        Runnable task = PENDING_TASKS.remove(key);
        if (task != null) {
            MAIN_HANDLER.removeCallbacks(task);
        }
    }

    /** 取消所有命名任务 */
    public static void cancelAll() {
        for (Runnable task : PENDING_TASKS.values()) {
            MAIN_HANDLER.removeCallbacks(task);
        }
        PENDING_TASKS.clear();
    }
}
