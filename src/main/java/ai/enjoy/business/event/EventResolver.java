package ai.enjoy.business.event;

import ai.enjoy.mgr.msgdispatcher.MessageDispatcher;
import ai.enjoy.mgr.msgdispatcher.MessageReceiver;

import com.elvishew.xlog.XLog;

/**
 * Base for typed event handlers built on the MessageDispatcher singleton. The static post methods
 * send any object to the dispatcher. Each instance owns a MessageReceiver, created in the
 * constructor, that forwards received events to handleEvent. Subclasses call register with their
 * event class to start receiving and unregister to stop.
 */
public abstract class EventResolver<T> {

    private static final String TAG = "EventResolver";

    /**
     * Created in the constructor, so it is non-null unless a subclass replaces it.
     */
    protected MessageReceiver<T> messageReceiver;

    public static void post(Object event){
        MessageDispatcher.getInstance().post(event);
    }

    /**
     * what and delay are passed through unchanged; their meaning and units are defined by the
     * dispatcher.
     */
    public static void post(Object event, int what, long delay){
        MessageDispatcher.getInstance().post(event, what, delay);
    }

    public EventResolver() {

        this.messageReceiver = new MessageReceiver<T>(){

            @Override
            public void onReceive(T event) {
                handleEvent(event);
            }
        };
    }

    public abstract void handleEvent(T event);

    /**
     * Defaults isSticky to true; what stickiness does is decided by the dispatcher.
     */
    public void register(Class<T> clz) {
        register(clz, true);
    }

    public void register(Class<T> clz, boolean isSticky) {

        if (messageReceiver == null){

            XLog.tag(TAG).e("register: messageReceiver is not initialized");
        }
        MessageDispatcher.getInstance().register(messageReceiver, clz, isSticky);
    }

    public void unregister() {

        if (messageReceiver == null){

            XLog.tag(TAG).e("unregister: messageReceiver is not initialized");
            return;
        }
        MessageDispatcher.getInstance().unregister(messageReceiver);
    }
}
