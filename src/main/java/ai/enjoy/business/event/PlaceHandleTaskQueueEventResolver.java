/*
 * Suspends or resumes a TaskQueue through an event: post wraps one boolean, and handleEvent calls
 * suspend when it is true and resume when it is false.
 */
package ai.enjoy.business.event;

import ai.enjoy.widgets.blockingtask.TaskQueue;

public class PlaceHandleTaskQueueEventResolver extends EventResolver<PlaceHandleTaskQueueEventResolver.PlaceHandleTaskQueueEvent> {
    private TaskQueue taskQueue;

    public static class PlaceHandleTaskQueueEvent {
        private final boolean isSuspend;

        public PlaceHandleTaskQueueEvent(boolean isSuspend) {
            this.isSuspend = isSuspend;
        }

        public boolean isSuspend() {
            return isSuspend;
        }
    }

    public static void post(boolean isSuspend) {
        EventResolver.post(new PlaceHandleTaskQueueEvent(isSuspend));
    }

    public PlaceHandleTaskQueueEventResolver(TaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }

    @Override
    public void handleEvent(PlaceHandleTaskQueueEvent event) {
        // A null queue or a null event is ignored.
        if (taskQueue == null || event == null) {
            return;
        }
        // Each event makes exactly one call, so repeated suspend events become repeated suspend
        // calls on the queue.
        if (event.isSuspend()) {
            taskQueue.suspend();
        } else {
            taskQueue.resume();
        }
    }
}
