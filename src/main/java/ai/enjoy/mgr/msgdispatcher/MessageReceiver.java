/*
 * Callback that MessageDispatcher invokes with each matching message.
 */
package ai.enjoy.mgr.msgdispatcher;

public interface MessageReceiver<T> {
    void onReceive(T message);
}
