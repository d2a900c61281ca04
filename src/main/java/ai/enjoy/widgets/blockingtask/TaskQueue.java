/*
 * Runs Task objects one at a time, in Task.compareTo order, on a dedicated HandlerThread. start
 * posts a single consumer loop onto that thread. The loop polls the PriorityBlockingQueue, calls
 * Task.execute, then blocks on the task's latch until complete, cancel or the timeout releases it,
 * and forwards started, completed and timeout events to the listener via the main Looper. suspend
 * and resume share a ReentrantLock and Condition with the loop, which parks before taking the next
 * task. destroy sets the atomic flags, cancels the current and queued tasks and quits the thread,
 * while Task calls back into onTaskCompleted to clear currentTask.
 */
package ai.enjoy.widgets.blockingtask;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 任务队列，按优先级顺序排队执行 {@link Task}。
 * <p>
 * 特性：
 * <ul>
 *   <li>优先级排队：按 {@link Task#compareTo(Task)} 排序，同优先级先进先出（FIFO）</li>
 *   <li>可暂停：暂停后消费线程在当前任务结束后阻塞，等待恢复信号后继续执行下一个任务</li>
 *   <li>可销毁：销毁时取消所有未完成任务，不可恢复，不可再添加任务</li>
 *   <li>任务超时：任务执行超过超时时间（默认 {@link #DEFAULT_TASK_TIMEOUT_MS}）时回调超时并继续下一个任务</li>
 * </ul>
 * </p>
 */
public class TaskQueue {

    private static final String TAG = "TaskQueue";

    /** 默认任务执行超时时间（毫秒） */
    private static final long DEFAULT_TASK_TIMEOUT_MS = 30000L;

    /** 任务队列名称 */
    private final String name;

    /** 任务执行超时时间 */
    private final long taskTimeoutMs;

    /** 优先级阻塞队列 */
    private final PriorityBlockingQueue<Task> taskQueue;

    /** 消费者后台线程 */
    private final HandlerThread consumerThread;

    /** 消费者Handler */
    private final Handler consumerHandler;

    /** 暂停锁 */
    private final ReentrantLock lock;

    /** 暂停等待条件 */
    private final Condition resumeCondition;

    /** 是否正在运行 */
    private final AtomicBoolean isRunning;

    /** 是否已暂停 */
    private final AtomicBoolean isSuspended;

    /** 是否已销毁 */
    private final AtomicBoolean isDestroyed;

    /** 任务事件监听器 */
    private TaskQueueListener listener;

    /** 当前正在执行的任务 */
    private Task currentTask;

    /**
     * 任务队列事件监听器（在主线程回调）。
     */
    public interface TaskQueueListener {
        /**
         * 任务开始执行时回调（在主线程）。
         * @param task 任务实例
         */
        void onTaskStarted(@NonNull Task task);

        /**
         * 任务完成时回调（在主线程）。
         * @param task 任务实例
         */
        void onTaskCompleted(@NonNull Task task);

        /**
         * 任务超时时回调（在主线程）。
         * @param task 任务实例
         */
        void onTaskTimeout(@NonNull Task task);
    }

    public TaskQueue(@NonNull String name) {
        // Uses the 30000 ms default timeout.
        this(name, DEFAULT_TASK_TIMEOUT_MS);
    }

    /**
     * 创建任务队列。
     * @param name 队列名称（用于日志和线程名称）
     * @param taskTimeoutMs 任务执行超时时间（毫秒），不大于 0 时使用默认值
     */
    public TaskQueue(@NonNull String name, long taskTimeoutMs) {
        this.name = name;
        // Zero or negative values fall back to the default: 0 or -5 become 30000, while 500 stays
        // 500.
        this.taskTimeoutMs = taskTimeoutMs > 0 ? taskTimeoutMs : DEFAULT_TASK_TIMEOUT_MS;
        this.taskQueue = new PriorityBlockingQueue<>();
        this.consumerThread = new HandlerThread("TaskQueue-" + name);
        // The thread is started here because getLooper on the next line returns a Looper only for
        // a started thread; nothing is consumed until start posts the loop.
        this.consumerThread.start();
        this.consumerHandler = new Handler(consumerThread.getLooper());
        this.lock = new ReentrantLock();
        this.resumeCondition = lock.newCondition();
        this.isRunning = new AtomicBoolean(false);
        this.isSuspended = new AtomicBoolean(false);
        this.isDestroyed = new AtomicBoolean(false);
    }

    /**
     * 启动任务消费线程。
     */
    public void start() {
        if (isDestroyed.get()) {
            android.util.Log.w(TAG, "TaskQueue [" + name + "] is destroyed, cannot start");
            return;
        }
        // compareAndSet lets only the first call post the consumer loop, so later calls do not add
        // a second loop; the isDestroyed check above is still needed because destroy leaves
        // isRunning false.
        if (isRunning.compareAndSet(false, true)) {
            android.util.Log.d(TAG, "TaskQueue [" + name + "] started");
            consumerHandler.post(consumerRunnable);
        }
    }

    /**
     * 添加任务到队列。
     * <p>未销毁时可调用，销毁后添加任务无效果。</p>
     * @param task 任务实例
     * @return true 表示成功加入队列，false 表示队列已销毁或添加失败
     */
    public boolean addTask(@NonNull Task task) {
        if (isDestroyed.get()) {
            android.util.Log.w(TAG, "TaskQueue [" + name + "] is destroyed, cannot add task");
            return false;
        }
        // The back-reference lets complete reach onTaskCompleted; executeTask clears it again once
        // the task finishes.
        task.setTaskQueue(this);
        // PriorityBlockingQueue is unbounded, so tasks added before start simply wait in priority
        // order.
        boolean added = taskQueue.offer(task);
        if (added) {
            android.util.Log.d(TAG, "Task added: " + task);
        }
        return added;
    }

    /**
     * 暂停任务消费（等待恢复信号）。
     * <p>正在执行的任务不受影响，之后消费线程阻塞直到 {@link #resume()}。</p>
     */
    public void suspend() {
        if (isDestroyed.get()) {
            return;
        }
        // Only the flag changes; the loop reads it at the top of each pass, so a task already
        // returned by a poll in progress is still executed.
        if (isSuspended.compareAndSet(false, true)) {
            android.util.Log.d(TAG, "TaskQueue [" + name + "] suspended");
        }
    }

    /**
     * 恢复任务消费。
     * <p>唤醒阻塞中的消费线程，使队列的任务继续执行。</p>
     */
    public void resume() {
        if (isDestroyed.get()) {
            return;
        }
        // The flag is cleared before signalAll, and signalling under the waiter's lock means the
        // woken loop re-reads false and leaves its wait.
        if (isSuspended.compareAndSet(true, false)) {
            lock.lock();
            try {
                resumeCondition.signalAll();
            } finally {
                lock.unlock();
            }
            android.util.Log.d(TAG, "TaskQueue [" + name + "] resumed");
        }
    }

    /**
     * 销毁任务队列。
     * <p>
     * 取消当前任务及队列中的所有任务，停止消费线程；
     * 销毁后不可恢复，不可再启动或添加任务。
     * </p>
     */
    public void destroy() {
        if (isDestroyed.compareAndSet(false, true)) {
            android.util.Log.d(TAG, "TaskQueue [" + name + "] destroying...");
            
            // Clearing isRunning as well ends the loop condition after the current poll or task
            // wait.
            isRunning.set(false);
            
            // 如果正在暂停，唤醒消费线程以避免其永久阻塞
            if (isSuspended.get()) {
                // A loop parked in resumeCondition.await would otherwise never re-check
                // isDestroyed.
                lock.lock();
                try {
                    resumeCondition.signalAll();
                } finally {
                    lock.unlock();
                }
            }
            
            // 取消当前正在执行的任务
            Task task0 = currentTask;
            if (task0 != null) {
                // cancel calls complete when the task is unfinished, which counts down the latch
                // so awaitCompletion in executeTask returns instead of running to the timeout.
                task0.cancel();
                currentTask = null;
            }
            
            // 取消队列中所有任务
            List<Task> remainingTasks = new ArrayList<>();
            // Pending tasks are moved out and each is cancelled; their complete calls reach
            // onTaskCompleted but match no currentTask.
            taskQueue.drainTo(remainingTasks);
            for (Task task : remainingTasks) {
                task.cancel();
            }
            
            // 置空监听器
            listener = null;
            
            // 移除待处理消息
            consumerHandler.removeCallbacksAndMessages(null);
            
            // 安全退出HandlerThread
            if (consumerThread != null) {
                // quitSafely lets the running loop message finish; join waits at most one second,
                // so the loop may still exit after destroy returns.
                consumerThread.quitSafely();
                try {
                    // 等待线程结束
                    consumerThread.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            
            android.util.Log.d(TAG, "TaskQueue [" + name + "] destroyed");
        }
    }

    /**
     * 设置任务事件监听器。
     * <p>监听器在主线程回调。</p>
     * @param listener 监听器，null 则清除
     */
    public void setListener(@Nullable TaskQueueListener listener) {
        // Each event copies this field into a local before posting, so a callback already posted
        // still runs on the earlier listener.
        this.listener = listener;
    }

    /**
     * 获取待处理任务数量。
     * @return 待处理任务数（未开始的任务）
     */
    public int getPendingTaskCount() {
        // Counts queued tasks only; the running task has already been polled out.
        return taskQueue.size();
    }

    /**
     * 检查队列是否为空。
     * @return true 表示队列为空（无待处理任务且无正在执行任务）
     */
    public boolean isEmpty() {
        return taskQueue.isEmpty() && currentTask == null;
    }

    /**
     * 检查队列是否已暂停。
     * @return true 表示已暂停
     */
    public boolean isSuspended() {
        return isSuspended.get();
    }

    /**
     * 检查队列是否已销毁。
     * @return true 表示已销毁
     */
    public boolean isDestroyed() {
        return isDestroyed.get();
    }

    /**
     * 获取任务执行超时时间。
     * @return 超时时间（毫秒）
     */
    public long getTaskTimeoutMs() {
        return taskTimeoutMs;
    }

    // ==================== 包级可见方法（供 Task 完成时通知）====================

    /**
     * 由 {@link Task#complete()} 调用。
     * <p>此方法将任务从当前执行任务中清除。</p>
     * @param task 完成的任务
     */
    void onTaskCompleted(@NonNull Task task) {
        // 直接在调用线程清除（消费线程的 Looper 被消费循环占用）
        if (currentTask == task) {
            // The identity check keeps a completion from another task from clearing the running
            // one.
            currentTask = null;
        }
    }

    // ==================== 消费者逻辑 ====================

    /**
     * 消费者 Runnable：不断取出任务执行。
     * <p>
     * 在后台线程中运行，支持暂停机制：
     * - 检查暂停状态，如果暂停则在条件变量上阻塞等待
     * - 销毁或被中断后停止消费
     * </p>
     */
    private final Runnable consumerRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs as one long message on the consumer Looper, so that Handler handles
            // nothing else until the loop returns.
            while (isRunning.get() && !isDestroyed.get()) {
                try {
                    // 检查暂停状态
                    if (isSuspended.get()) {
                        lock.lock();
                        try {
                            // Re-checked after each wake-up, covering spurious wake-ups and a
                            // destroy that signals while isSuspended is still true.
                            while (isSuspended.get() && !isDestroyed.get()) {
                                resumeCondition.await();
                            }
                        } finally {
                            lock.unlock();
                        }
                    }

                    // 如果被销毁，退出
                    if (isDestroyed.get()) {
                        break;
                    }

                    // 从优先级队列取任务（最多等待 1 秒）
                    Task task = taskQueue.poll(1, TimeUnit.SECONDS);
                    // The one-second poll timeout lets the loop notice destroy even on an empty
                    // queue; a task polled after destroy is dropped without execute.
                    if (task != null && !isDestroyed.get()) {
                        executeTask(task);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    android.util.Log.w(TAG, "Consumer thread interrupted", e);
                    break;
                } catch (Exception e) {
                    // Other exceptions are logged and the loop goes on to the next pass.
                    android.util.Log.e(TAG, "Error in consumer thread", e);
                }
            }
            android.util.Log.d(TAG, "Consumer thread [" + name + "] exited");
        }
    };

    /**
     * 执行单个任务：启动、等待完成或超时，并回调监听器。
     * @param task 任务实例
     */
    private void executeTask(@NonNull Task task) {
        // Set before execute so isEmpty reports busy and destroy can cancel this task during the
        // wait.
        currentTask = task;
        try {
            // 1. 执行任务
            android.util.Log.d(TAG, "Task started: " + task);
            TaskQueueListener startedListener = listener;
            if (startedListener != null) {
                // 回调 onTaskStarted
                notifyOnMainThread(() -> startedListener.onTaskStarted(task));
            }
            // execute runs on the consumer thread; an exception in onExecute becomes complete
            // inside Task, and a cancelled task only counts down its latch, so the wait below
            // returns at once in both cases.
            task.execute();

            // 2. 等待任务完成（带超时）
            boolean completed = task.awaitCompletion(taskTimeoutMs, TimeUnit.MILLISECONDS);

            // complete, cancel and the exception path all count down the same latch, so all report
            // as completed; a task that never completes holds the queue for the whole timeout,
            // 30000 ms by default.
            if (completed) {
                android.util.Log.d(TAG, "Task completed: " + task);
                TaskQueueListener completedListener = listener;
                if (completedListener != null) {
                    // 回调 onTaskCompleted
                    notifyOnMainThread(() -> completedListener.onTaskCompleted(task));
                }
            } else {
                // 任务执行超时，回调超时
                android.util.Log.w(TAG, "Task timeout: " + task);
                // Only onTimeout runs; the task is not marked complete, and a later complete call
                // no longer reaches this queue once the back-reference is cleared below.
                task.timeout();
                TaskQueueListener timeoutListener = listener;
                if (timeoutListener != null) {
                    notifyOnMainThread(() -> timeoutListener.onTaskTimeout(task));
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Task execution error: " + task, e);
        } finally {
            // Cleared in finally so the slot is empty for the next task even if a step above
            // threw.
            currentTask = null;
            task.setTaskQueue(null);
        }
    }

    /**
     * 在主线程中执行操作。
     * @param action 要执行的操作
     */
    private void notifyOnMainThread(@NonNull Runnable action) {
        // On the main thread the action runs inline; from the consumer thread it is posted, so
        // callbacks arrive asynchronously and may run after the next task has started.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
