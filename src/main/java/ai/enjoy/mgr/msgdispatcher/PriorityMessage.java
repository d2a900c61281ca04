/*
 * Wraps one posted message with its priority, delay, runtime class and creation time, and gives
 * MessageDispatcher's priority queue its ordering.
 */
package ai.enjoy.mgr.msgdispatcher;

public class PriorityMessage implements Comparable<PriorityMessage> {
    private final Object message;
    private final int priority;
    private final long delayMillis;
    private final Class<?> messageClass;
    private final long timestamp;

    public PriorityMessage(Object message, int priority, long delayMillis) {
        this.message = message;
        this.priority = priority;
        this.delayMillis = delayMillis;
        // The class is captured here and is what dispatch matches receivers against.
        this.messageClass = message != null ? message.getClass() : null;
        this.timestamp = System.currentTimeMillis();
    }

    public Object getMessage() {
        return message;
    }

    public int getPriority() {
        return priority;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public Class<?> getMessageClass() {
        return messageClass;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The reversed arguments put the larger priority first: with this at 5 and other at 1,
     * compare(1, 5) is negative, so this comes first. Equal priorities fall back to earlier
     * creation time, and messages created in the same millisecond compare equal.
     */
    @Override
    public int compareTo(PriorityMessage other) {
        int priorityCompare = Integer.compare(other.priority, this.priority);
        if (priorityCompare != 0) {
            return priorityCompare;
        }
        return Long.compare(this.timestamp, other.timestamp);
    }

    @Override
    public String toString() {
        return "PriorityMessage{" +
                "message=" + message +
                ", priority=" + priority +
                ", delayMillis=" + delayMillis +
                ", messageClass=" + messageClass +
                ", timestamp=" + timestamp +
                '}';
    }
}
