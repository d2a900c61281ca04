/*
 * Tracks the completion of a fixed number of tasks reported from any thread, and calls
 * onAllTasksCompleted once per cycle. That happens when the count of recorded task IDs reaches
 * totalTasks, or at the first failure when stopOnFirstError is set. Results are stored per ID in a
 * concurrent map, and the hasNotified flag gates the final callback until reset. Callbacks run
 * either on the reporting thread or through the supplied executor.
 */
package ai.enjoy.utils.taskcoordinator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程协调器 - 用于协调多个线程任务的完成状态
 * 当所有任务完成时触发回调
 */
public class TaskCoordinator {
    private final int totalTasks;
    /**
     * Incremented only after the result is stored. A failure that ends the cycle through
     * stopOnFirstError is stored but not counted.
     */
    private final AtomicInteger completedTasks;
    /**
     * Switched by compareAndSet, so only one thread dispatches the final callback. Once it is set,
     * later reports are dropped.
     */
    private final AtomicBoolean hasNotified;
    private final ConcurrentHashMap<String, TaskResult> taskResults;
    private final CoordinatorCallback callback;
    /**
     * When null, callbacks run synchronously on whichever thread reported the task.
     */
    private final Executor callbackExecutor;
    private final boolean stopOnFirstError;

    /**
     * 协调器回调接口
     */
    public interface CoordinatorCallback {
        /**
         * 所有任务完成时的回调
         * @param results 所有任务的结果
         */
        void onAllTasksCompleted(List<TaskResult> results);

        /**
         * 单个任务失败时的回调（可选，默认空实现）
         * @param taskId 失败的任务ID
         * @param error 错误信息
         */
        default void onTaskFailed(String taskId, Throwable error) {}
    }

    /**
     * 构造协调器
     * @param totalTasks 总任务数量
     * @param callback 回调接口
     */
    public TaskCoordinator(int totalTasks, CoordinatorCallback callback) {
        this(totalTasks, callback, null, false);
    }

    /**
     * 构造协调器（完整版）
     * @param totalTasks 总任务数量
     * @param callback 回调接口
     * @param callbackExecutor 回调执行器（为null则在任务线程中执行）
     * @param stopOnFirstError 是否在第一个错误时立即触发回调
     */
    public TaskCoordinator(int totalTasks, CoordinatorCallback callback,
                          Executor callbackExecutor, boolean stopOnFirstError) {
        if (totalTasks <= 0) {
            throw new IllegalArgumentException("Total tasks must be greater than 0");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }

        this.totalTasks = totalTasks;
        this.completedTasks = new AtomicInteger(0);
        this.hasNotified = new AtomicBoolean(false);
        this.taskResults = new ConcurrentHashMap<>();
        this.callback = callback;
        this.callbackExecutor = callbackExecutor;
        this.stopOnFirstError = stopOnFirstError;
    }

    /**
     * 标记任务完成（成功）
     * @param taskId 任务唯一标识
     */
    public void completeTask(String taskId) {
        completeTask(taskId, null, null);
    }

    /**
     * 标记任务完成（成功，带结果数据）
     * @param taskId 任务唯一标识
     * @param data 任务结果数据
     */
    public void completeTask(String taskId, Object data) {
        completeTask(taskId, data, null);
    }

    /**
     * 标记任务完成（失败）
     * @param taskId 任务唯一标识
     * @param error 错误信息
     */
    public void failTask(String taskId, Throwable error) {
        // A null error is replaced by a bare Throwable so the result still counts as a failure,
        // because a null error means success downstream.
        completeTask(taskId, null, error != null ? error : new Throwable());
    }

    /**
     * 标记任务完成（带结果）
     * @param taskId 任务唯一标识
     * @param data 任务结果数据（可为null）
     * @param error 错误信息（为null表示成功）
     */
    private void completeTask(String taskId, Object data, Throwable error) {
        if (taskId == null) {
            throw new IllegalArgumentException("Task ID cannot be null");
        }

        // 如果已经通知过回调或该任务已记录，直接返回
        if (hasNotified.get() || taskResults.containsKey(taskId)) {
            return;
        }

        // 记录任务结果
        TaskResult result = new TaskResult(taskId, data, error);
        // The result is stored before the counter moves, so the snapshot taken by the final
        // notification already includes it.
        taskResults.put(taskId, result);

        // 任务失败时立即触发错误回调
        if (error != null) {
            // onTaskFailed fires for each recorded failure before any completion callback,
            // whatever stopOnFirstError is set to.
            notifyTaskFailed(taskId, error);

            // 如果配置为遇到错误立即返回
            if (stopOnFirstError && hasNotified.compareAndSet(false, true)) {
                notifyAllTasksCompleted();
                return;
            }
        }

        // 增加完成计数
        int completed = completedTasks.incrementAndGet();

        // 检查是否所有任务都已完成
        if (completed >= totalTasks && hasNotified.compareAndSet(false, true)) {
            notifyAllTasksCompleted();
        }
    }

    /**
     * 通知所有任务完成
     */
    private void notifyAllTasksCompleted() {
        // The values are copied on the reporting thread before dispatch. Their order follows the
        // map's iteration, not the order of completion.
        List<TaskResult> results = new ArrayList<>(taskResults.values());

        if (callbackExecutor != null) {
            callbackExecutor.execute(() -> callback.onAllTasksCompleted(results));
        } else {
            // 在当前线程中执行回调
            callback.onAllTasksCompleted(results);
        }
    }

    /**
     * 通知任务失败
     */
    private void notifyTaskFailed(String taskId, Throwable error) {
        if (callbackExecutor != null) {
            callbackExecutor.execute(() -> callback.onTaskFailed(taskId, error));
        } else {
            // 在当前线程中执行回调
            callback.onTaskFailed(taskId, error);
        }
    }

    /**
     * 获取已完成任务数量
     */
    public int getCompletedTaskCount() {
        return completedTasks.get();
    }

    /**
     * 获取总任务数量
     */
    public int getTotalTaskCount() {
        return totalTasks;
    }

    /**
     * 检查所有任务是否已完成
     */
    public boolean isAllTasksCompleted() {
        // Reads only the counter, so after an early finish through stopOnFirstError this stays
        // false even though the callback has fired.
        return completedTasks.get() >= totalTasks;
    }

    /**
     * 检查是否有失败的任务
     */
    public boolean hasFailedTask() {
        for (TaskResult result : taskResults.values()) {
            if (!result.isSuccess()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取所有失败的任务
     */
    public List<TaskResult> getFailedTasks() {
        List<TaskResult> failed = new ArrayList<>();
        for (TaskResult result : taskResults.values()) {
            if (!result.isSuccess()) {
                failed.add(result);
            }
        }
        return failed;
    }

    /**
     * 重置协调器
     */
    public void reset() {
        // Starts a new cycle with the same total, callback and executor, and task IDs from the
        // previous cycle can be reported again.
        completedTasks.set(0);
        hasNotified.set(false);
        taskResults.clear();
    }

    /**
     * 获取特定任务的结果
     */
    public TaskResult getTaskResult(String taskId) {
        return taskResults.get(taskId);
    }

    /**
     * 获取所有任务结果
     */
    public List<TaskResult> getAllResults() {
        return new ArrayList<>(taskResults.values());
    }
}
