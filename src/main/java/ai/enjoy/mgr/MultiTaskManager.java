/*
 * Collects results from a fixed number of tasks keyed by id and reports one outcome to a listener
 * on the main thread: all succeeded, partly succeeded, all failed, or timed out. Each markSuccess
 * or markFailure call raises a shared counter. When the counter reaches totalTasks, or when the
 * timeout scheduled by start fires first, the volatile isCompleted flag is set and later marks are
 * ignored. The listener is read at completion, so it must be set before then.
 */
package ai.enjoy.mgr;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MultiTaskManager<T> {

    private final int totalTasks;
    /**
     * Counts mark calls, not distinct ids. A repeated taskId therefore counts again, while the map
     * keeps only its latest result.
     */
    private final AtomicInteger completedTasks  = new AtomicInteger(0);
    private final ConcurrentHashMap<String, TaskResult<T>> results = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private long timeoutMillis = 30000; // 默认 30 秒超时
    private CompleteListener<T> completeListener;
    private volatile boolean isCompleted = false;

    public MultiTaskManager(int totalTasks) {
        this.totalTasks = totalTasks;
    }

    public MultiTaskManager<T> setCompleteListener(CompleteListener<T> listener) {
        this.completeListener = listener;
        return this;
    }

    public MultiTaskManager<T> setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    /**
     * Without start, no timeout is scheduled and completion depends only on marks. The delay runs
     * from this call and uses whatever timeout was set beforehand.
     */
    public void start() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isCompleted) {
                    handleTimeout();
                }
            }
        }, timeoutMillis);
    }

    public void markSuccess(String taskId, T data) {
        if (isCompleted) return;
        results.put(taskId, new TaskResult<>(true, data, null));
        checkCompletion();
    }

    public void markFailure(String taskId, String error) {
        if (isCompleted) return;
        results.put(taskId, new TaskResult<>(false, null, error));
        checkCompletion();
    }

    /**
     * Synchronized so that only one caller sees the count reach totalTasks while isCompleted is
     * still false.
     */
    private synchronized void checkCompletion() {
        if (completedTasks.incrementAndGet() >= totalTasks && !isCompleted) {
            isCompleted = true;
            handleCompletion();
        }
    }

    /**
     * Clearing every pending callback on this handler cancels the timeout runnable. Example with
     * totalTasks 3: two successes and one failure give onPartialSuccess(results, 2, 1), three
     * successes give onAllSuccess, and zero successes give onAllFailed.
     */
    private void handleCompletion() {
        mainHandler.removeCallbacksAndMessages(null);
        if (completeListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int successCount = 0;
                    int failureCount = 0;

                    for (TaskResult<T> result : results.values()) {
                        if (result.isSuccess) {
                            successCount++;
                        } else {
                            failureCount++;
                        }
                    }

                    if (successCount == totalTasks) {
                        completeListener.onAllSuccess(results);
                    } else if (successCount > 0) {
                        completeListener.onPartialSuccess(results, successCount, failureCount);
                    } else {
                        completeListener.onAllFailed(results);
                    }
                }
            });
        }
    }

    /**
     * completed is the counter value when the callback runs and may be below total. results holds
     * whatever arrived before the timeout.
     */
    private void handleTimeout() {
        if (!isCompleted) {
            isCompleted = true;
            if (completeListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completeListener.onTimeout(results, completedTasks.get(), totalTasks);
                    }
                });
            }
        }
    }

    public interface CompleteListener<T> {
        void onAllSuccess(Map<String, TaskResult<T>> results);
        void onPartialSuccess(Map<String, TaskResult<T>> results, int successCount, int failureCount);
        void onAllFailed(Map<String, TaskResult<T>> results);
        void onTimeout(Map<String, TaskResult<T>> results, int completed, int total);
    }

    /**
     * data is null for failures and error is null for successes, as the marking methods set them.
     */
    public static class TaskResult<T> {
        public final boolean isSuccess;
        public final T data;
        public final String error;

        public TaskResult(boolean isSuccess, T data, String error) {
            this.isSuccess = isSuccess;
            this.data = data;
            this.error = error;
        }
    }
}
