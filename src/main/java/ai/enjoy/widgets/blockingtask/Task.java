package ai.enjoy.widgets.blockingtask;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 抽象任务基类，任务完成与否由用户控制。
 * <p>
 * 提供了 {@link #complete()} 方法供子类在合适的时机调用。
 * 父类在构造时获取全局自增 ID，子类无需重复处理。
 * 支持 {@link #cancel()} 取消（线程安全）和 {@link #timeout()} 超时。
 * 支持优先级概念，同优先级先进先出（FIFO）。
 * </p>
 * <p>
 * 任务生命周期：
 * <ol>
 *   <li>创建任务实例：在子类构造函数中设置优先级并初始化资源，但不触发业务操作</li>
 *   <li>添加到任务队列：外部调用 {@link TaskQueue#addTask(Task)}</li>
 *   <li>任务开始执行：任务队列在消费线程中调用 {@link #execute()}</li>
 *   <li>执行业务逻辑：{@link #execute()} 内部调用 {@link #onExecute()}</li>
 *   <li>任务完成：子类在完成全部流程时调用 {@link #complete()}</li>
 *   <li>任务执行结束：任务队列通过 {@link TaskQueue.TaskQueueListener#onTaskCompleted(Task)} 回调</li>
 * </ol>
 * </p>
 */
public abstract class Task implements Comparable<Task> {

    /** 任务自增ID计数器，用于保证FIFO顺序 */
    private static long sIdCounter = 0;

    /** 任务全局自增ID */
    private final long id;

    /** 任务优先级 */
    private final TaskPriority priority;

    /** 用于等待任务完成的倒计时锁 */
    private final CountDownLatch completeLatch;

    /** 是否已完成（原子操作，线程安全） */
    private final AtomicBoolean isCompleted;

    /** 是否已取消（原子操作，线程安全） */
    private final AtomicBoolean isCancelled;

    /** 是否已开始 */
    private final AtomicBoolean isStarted;

    /** 所属的任务队列（用于完成时通知移除） */
    private TaskQueue taskQueue;

    /**
     * 任务执行逻辑，由子类实现。
     * <p>
     * 子类的耗时操作应该发起异步操作，然后由实际的完成信号触发 {@link #complete()}。
     * </p>
     */
    protected abstract void onExecute();

    /**
     * 任务超时回调，可选重写，在 {@link #timeout()} 内部调用。
     */
    protected void onTimeout() {
    }

    /**
     * 任务取消回调，可选重写。
     */
    protected void onCancelled() {
    }

    /**
     * 任务开始执行回调，可选重写。
     */
    protected void onStarted() {
    }

    /**
     * 任务完成回调，可选重写，在 {@link #complete()} 内部调用。
     */
    protected void onCompleted() {
    }

    /**
     * 构造任务，使用默认优先级 {@link TaskPriority#NORMAL}。
     */
    public Task() {
        this(TaskPriority.NORMAL);
    }

    /**
     * 构造任务。
     * @param priority 任务优先级
     */
    public Task(@NonNull TaskPriority priority) {
        synchronized (Task.class) {
            // The shared counter is guarded by the class lock so concurrently built tasks never
            // share an id. compareTo relies on the id for FIFO order within a priority.
            this.id = sIdCounter++;
        }
        this.priority = priority;
        // The count of one is released by complete(), or by execute() for a cancelled task. After
        // that, awaitCompletion returns true at once.
        this.completeLatch = new CountDownLatch(1);
        this.isCompleted = new AtomicBoolean(false);
        this.isCancelled = new AtomicBoolean(false);
        this.isStarted = new AtomicBoolean(false);
    }

    // ==================== 包级可见方法（供 TaskQueue 内部调用）====================

    /**
     * 执行任务：已取消时直接释放等待；否则回调 {@link #onStarted()} 和 {@link #onExecute()}。
     * <p>{@link #onExecute()} 抛出异常时任务被标记为完成。</p>
     */
    final void execute() {
        // A task cancelled while it was queued releases its latch right away, so the consumer does
        // not sit out the timeout. Counting down an already released latch has no effect.
        if (isCancelled.get()) {
            completeLatch.countDown();
            return;
        }

        // 标记已开始
        if (isStarted.compareAndSet(false, true)) {
            try {
                onStarted();
            } catch (Exception e) {
                android.util.Log.e("Task", "onStarted() callback failed", e);
            }
        }
        
        try {
            // onExecute should return quickly and call complete() later. If it throws, the task
            // completes at once so the queue does not wait for the timeout.
            onExecute();
        } catch (Exception e) {
            android.util.Log.e("Task", "Task execution failed", e);
            complete();
        }
    }

    /**
     * 完成此任务，仅第一次调用生效，之后再调用被忽略。
     * <p>
     * 此方法应该被子类进行调用。
     * 完成后，会自动调用 {@link #onCompleted()} 回调并通知任务队列移除此任务。
     * </p>
     */
    protected final void complete() {
        // Only the first caller releases the latch, runs onCompleted and notifies the queue. This
        // holds even when complete() races with cancel().
        if (isCompleted.compareAndSet(false, true)) {
            // The latch opens before onCompleted runs, so the waiting consumer may move on while
            // the callback is still running.
            completeLatch.countDown();
            
            // 调用完成回调
            try {
                onCompleted();
            } catch (Exception e) {
                android.util.Log.e("Task", "onCompleted() callback failed", e);
            }
            
            // 通知任务队列移除此任务
            TaskQueue queue = this.taskQueue;
            if (queue != null) {
                queue.onTaskCompleted(this);
            }
        }
    }

    /**
     * 取消此任务（线程安全，保证只生效一次）。
     * <p>
     * 调用 {@link #onCancelled()} 回调；
     * 取消后，如果任务未完成，会自动标记为完成以释放等待线程。
     * </p>
     */
    final void cancel() {
        // onCancelled runs once. complete() then releases waiters, unless the task had already
        // completed.
        if (isCancelled.compareAndSet(false, true)) {
            // 取消后，如果未完成，也标记为完成以释放等待线程
            onCancelled();
            if (!isCompleted.get()) {
                complete();
            }
        }
    }

    /**
     * 任务超时，调用超时回调。
     * <p>由 {@link TaskQueue} 在任务执行超时时调用。</p>
     */
    final void timeout() {
        try {
            // Timing out does not complete the task or release its latch. The task stays
            // incomplete until the subclass calls complete().
            onTimeout();
        } catch (Exception e) {
            android.util.Log.e("Task", "onTimeout() callback failed", e);
        }
    }

    /**
     * 阻塞等待任务完成。
     * <p>
     * 此方法由 {@link TaskQueue} 的消费线程调用。
     * </p>
     * @param timeout 超时时间
     * @param unit 时间单位
     * @return true 表示在超时前完成，false 表示超时或被中断
     */
    final boolean awaitCompletion(long timeout, TimeUnit unit) {
        try {
            return completeLatch.await(timeout, unit);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can see it. The caller gets false, the
            // same result as a timeout.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    // ==================== 公共查询方法 ====================

    /**
     * 检查任务是否已开始执行。
     * @return true 表示已开始，false 表示未开始
     */
    public final boolean isStarted() {
        return isStarted.get();
    }

    /**
     * 检查任务是否已完成。
     * @return true 表示已完成，false 表示未完成
     */
    public final boolean isCompleted() {
        return isCompleted.get();
    }

    /**
     * 检查任务是否已取消。
     * @return true 表示已取消，false 表示未取消
     */
    public final boolean isCancelled() {
        return isCancelled.get();
    }

    /**
     * 获取任务优先级。
     * @return 任务优先级
     */
    @NonNull
    public final TaskPriority getPriority() {
        return priority;
    }

    /**
     * 获取任务ID。
     * @return 任务ID
     */
    final long getId() {
        return id;
    }

    // ==================== 包级可见方法（供 TaskQueue 设置）====================

    /**
     * 设置任务所属的队列（用于完成时通知移除）。
     * @param taskQueue 任务队列
     */
    final void setTaskQueue(TaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }

    /**
     * 实现 Comparable 接口，用于优先级队列排序。
     * <p>排序规则：
     * <ol>
     *   <li>按优先级值升序（值小者先执行）</li>
     *   <li>同优先级按 ID 升序（先进先出，FIFO）</li>
     * </ol>
     * </p>
     */
    @Override
    public int compareTo(@NonNull Task other) {
        // 按优先级值升序
        int priorityCompare = Integer.compare(this.priority.getValue(), other.priority.getValue());
        // The lower value runs first. For example, values 1 and 2 put the first task ahead. With
        // equal values, id 5 runs before id 7.
        if (priorityCompare != 0) {
            return priorityCompare;
        }
        // 同优先级按 ID 升序（FIFO）
        return Long.compare(this.id, other.id);
    }

    @Override
    @NonNull
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "id=" + id +
                ", priority=" + priority +
                ", started=" + isStarted.get() +
                ", completed=" + isCompleted.get() +
                ", cancelled=" + isCancelled.get() +
                '}';
    }
}
