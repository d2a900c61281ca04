/*
 * Marks a business lifecycle step that can post itself to Flutter.
 */
package ai.enjoy.business.event.flutter.bizlifecycle;

import ai.enjoy.mgr.msgdispatcher.MessageDispatcher;

public interface ApplicationBizLifecycle {
    /**
     * 生命周期类型
     */
    ApplicationBizLifecycleEnum type();

    default void dispatch() {
        // Each call wraps this step in a new ApplicationBizLifecycleEvent and hands it to the
        // MessageDispatcher singleton for Flutter.
        MessageDispatcher.getInstance().postFlutterMessage(new ApplicationBizLifecycleEvent(this));
    }
}
