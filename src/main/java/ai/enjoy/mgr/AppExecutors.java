/*
 * Manages one app-wide background thread pool through an explicit initialize and shutdown cycle.
 * initialize builds a ThreadPoolExecutor sized from the CPU count. The getters throw
 * IllegalStateException until initialize has run. shutdown drains and drops the pool, so a later
 * initialize builds a new one.
 */
package ai.enjoy.mgr;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 应用线程池管理器
 */
public class AppExecutors {
    private static final String TAG = "AppExecutors";
    /**
     * At least 2 threads. For example, 8 processors give a core of 8 and a max of 16, and 1
     * processor gives 2 and 4.
     */
    private static final int BACKGROUND_CORE_POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());
    private static final int BACKGROUND_MAX_POOL_SIZE = BACKGROUND_CORE_POOL_SIZE * 2;
    /**
     * Measured in seconds: how long a thread above the core size may sit idle before it ends.
     */
    private static final long BACKGROUND_KEEP_ALIVE_TIME = 60L;
    private ExecutorService backgroundExecutor;
    /**
     * Volatile so the unsynchronized getters and isInitialized see the latest value written by
     * initialize or shutdown.
     */
    private volatile boolean initialized = false;

    private AppExecutors() {
    }

    public static AppExecutors getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Repeat calls log a warning and keep the existing pool.
     */
    public synchronized void initialize() {
        if (initialized) {
            Log.w(TAG, "AppExecutors 已经初始化，跳过重复初始化");
            return;
        }
        Log.d(TAG, "初始化 AppExecutors");

        // Tasks wait in an unbounded queue. The factory numbers threads from 1 upward, making them
        // non-daemon threads at normal priority.
        backgroundExecutor = new ThreadPoolExecutor(BACKGROUND_CORE_POOL_SIZE, BACKGROUND_MAX_POOL_SIZE, 
                BACKGROUND_KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new ThreadFactory() {
                    private final AtomicInteger threadNumber = new AtomicInteger(1);

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        Thread thread = new Thread(r, "App-BackgroundThread-" + threadNumber.getAndIncrement());
                        thread.setDaemon(false);
                        thread.setPriority(Thread.NORM_PRIORITY);
                        return thread;
                    }
                });

        initialized = true;
        Log.d(TAG, "AppExecutors 初始化完成");
        Log.d(TAG, "后台线程池配置: core=" + BACKGROUND_CORE_POOL_SIZE + ", max=" + BACKGROUND_MAX_POOL_SIZE + ", keepAlive=" + BACKGROUND_KEEP_ALIVE_TIME + "s");
    }
    
    /**
     * Calling shutdown before initialize only logs a warning.
     */
    public synchronized void shutdown() {
        if (!initialized) {
            Log.w(TAG, "AppExecutors 未初始化，无需关闭");
            return;
        }
        
        Log.d(TAG, "开始关闭 AppExecutors");
        
        if (backgroundExecutor != null) {
            shutdownExecutor(backgroundExecutor, "后台线程池");
            backgroundExecutor = null;
        }
        
        initialized = false;
        Log.d(TAG, "AppExecutors 关闭完成");
    }
    
    /**
     * Shuts down in two phases. It first waits up to 5 seconds for queued and running tasks, then
     * calls shutdownNow, which interrupts workers, and waits another 5 seconds. A caller can
     * therefore block for about 10 seconds.
     */
    private void shutdownExecutor(ExecutorService executor, String name) {
        if (executor == null || executor.isShutdown()) {
            return;
        }
        try {
            executor.shutdown();
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                Log.w(TAG, name + " 在 5 秒内未完成，强制关闭");
                executor.shutdownNow();
                if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                    Log.e(TAG, name + " 无法正常关闭");
                }
            } else {
                Log.d(TAG, name + " 已正常关闭");
            }
        } catch (InterruptedException e) {
            Log.e(TAG, name + " 关闭过程中被中断", e);
            executor.shutdownNow();
            // Restores the caller's interrupt status after the InterruptedException cleared it, so
            // code further up can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public Executor getBackgroundExecutor() {
        checkInitialized();
        // Returns null after shutdown only if initialized were left true, which shutdown never
        // does.
        return backgroundExecutor;
    }

    public ExecutorService getBackgroundExecutorService() {
        checkInitialized();
        return backgroundExecutor;
    }
    
    private void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("AppExecutors 未初始化，请在 Application.onCreate() 中调用 AppExecutors.getInstance().initialize()");
        }
    }
    
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Reads live counters, so the numbers are a moment's snapshot that may already differ when
     * printed.
     */
    public String getStatus() {
        if (!initialized) {
            return "AppExecutors 未初始化";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("AppExecutors 状态:\n");
        if (backgroundExecutor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) backgroundExecutor;
            sb.append("  后台线程池: 活跃=").append(executor.getActiveCount()).append(", 池大小=").append(executor.getPoolSize()).append(", 核心=").append(executor.getCorePoolSize()).append(", 最大=").append(executor.getMaximumPoolSize()).append(", 队列=").append(executor.getQueue().size()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Holder idiom: the JVM initializes this class, and so creates the instance, once and
     * thread-safely on the first getInstance call.
     */
    private static class Holder {
        private static final AppExecutors INSTANCE = new AppExecutors();
    }
}
