/*
 * Pairs a weakly held receiver with the message class it accepts and its delivery thread. This
 * lets the dispatcher match messages and notice receivers that have been garbage-collected.
 */
package ai.enjoy.mgr.msgdispatcher;

import java.lang.ref.WeakReference;

class ReceiverWrapper<T> {
    private final WeakReference<MessageReceiver<T>> receiverRef;
    private final Class<T> messageClass;
    private final boolean dispatchOnUiThread;

    public ReceiverWrapper(MessageReceiver<T> receiver, Class<T> messageClass, boolean dispatchOnUiThread) {
        this.receiverRef = new WeakReference<>(receiver);
        this.messageClass = messageClass;
        this.dispatchOnUiThread = dispatchOnUiThread;
    }

    public MessageReceiver<T> getReceiver() {
        return receiverRef.get();
    }

    public boolean isRecycled() {
        return receiverRef.get() == null;
    }

    public Class<T> getMessageClass() {
        return messageClass;
    }

    public boolean isDispatchOnUiThread() {
        return dispatchOnUiThread;
    }

    /**
     * Supertype match: a wrapper registered for Number accepts Integer and Long messages.
     */
    public boolean matches(Class<?> messageClass) {
        return this.messageClass != null && this.messageClass.isAssignableFrom(messageClass);
    }

    /**
     * Equal only while both referents are alive and identical. After its receiver is collected, a
     * wrapper equals only itself, and its hashCode becomes 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReceiverWrapper<?> that = (ReceiverWrapper<?>) o;
        MessageReceiver<T> receiver = receiverRef.get();
        MessageReceiver<?> thatReceiver = that.receiverRef.get();
        return receiver != null && receiver == thatReceiver;
    }

    @Override
    public int hashCode() {
        MessageReceiver<T> receiver = receiverRef.get();
        return receiver != null ? receiver.hashCode() : 0;
    }
}
