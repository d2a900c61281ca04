package ai.enjoy.widgets.blockingtask;

/**
 * A task's priority in {@link TaskQueue}: the lower value runs first, see {@link Task#compareTo(Task)}.
 */
public enum TaskPriority {
    NORMAL(0);

    private final int value;

    TaskPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
