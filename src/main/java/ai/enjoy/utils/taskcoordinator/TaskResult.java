/*
 * Holds one task's outcome: its ID, optional data, optional error and the wall-clock time the
 * record was built. Success and failure are derived only from whether the error is null.
 */
package ai.enjoy.utils.taskcoordinator;

/**
 * 任务结果类
 */
public class TaskResult {
    private final String taskId;
    private final Object data;
    private final Throwable error;
    private final long completedTime;

    public TaskResult(String taskId, Object data, Throwable error) {
        this.taskId = taskId;
        this.data = data;
        this.error = error;
        // Set at construction, so for TaskCoordinator it is the moment the report was recorded.
        this.completedTime = System.currentTimeMillis();
    }

    public String getTaskId() {
        return taskId;
    }

    public Object getData() {
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(Class<T> type) {
        if (data != null && type.isInstance(data)) {
            return (T) data;
        }
        return null;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isFailed() {
        return error != null;
    }

    public long getCompletedTime() {
        return completedTime;
    }

    @Override
    public String toString() {
        return "TaskResult{taskId='" + taskId + "', success=" + isSuccess() +
               ", data=" + data + ", error=" + error + ", completedTime=" + completedTime + "}";
    }
}
