package io.ably.lib.realtime;

import ai.enjoy.stubs.realtime.RealtimeBus;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the realtime SDK's (Ably) channel: subscribing attaches it to the in-process bus
 * (ai.enjoy.stubs.realtime.RealtimeBus), which delivers what the backend stand-in publishes on
 * this channel; publishing goes onto the same bus.
 */
public class Channel {

    public interface MessageListener {
        void onMessage(Message message);
    }

    public final String name;
    public volatile ChannelState state = ChannelState.initialized;
    public final Push push = new Push();
    /** listener -> (event name or null for all, bus subscriber) */
    private final Map<MessageListener, RealtimeBus.Subscriber> subscribers = new ConcurrentHashMap<>();

    Channel(String name) {
        this.name = name;
    }

    public void subscribe(MessageListener listener) throws AblyException {
        subscribe(null, listener);
    }

    public void subscribe(String eventName, MessageListener listener) throws AblyException {
        RealtimeBus.Subscriber subscriber = (msgName, data, timestamp) -> {
            if (eventName == null || eventName.equals(msgName)) {
                listener.onMessage(new Message(msgName, data, timestamp));
            }
        };
        RealtimeBus.Subscriber old = subscribers.put(listener, subscriber);
        if (old != null) {
            RealtimeBus.unsubscribe(name, old);
        }
        RealtimeBus.subscribe(name, subscriber);
        state = ChannelState.attached;
    }

    public void unsubscribe(MessageListener listener) {
        RealtimeBus.Subscriber subscriber = subscribers.remove(listener);
        if (subscriber != null) {
            RealtimeBus.unsubscribe(name, subscriber);
        }
    }

    public void unsubscribe() {
        for (MessageListener listener : subscribers.keySet()) {
            unsubscribe(listener);
        }
    }

    void detach() {
        unsubscribe();
        state = ChannelState.detached;
    }

    public void publish(String eventName, Object data, CompletionListener listener) throws AblyException {
        RealtimeBus.publish(name, eventName, String.valueOf(data));
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** Push subscriptions of this channel: accepted and kept, as there is no push service here. */
    public class Push {
        public volatile boolean clientSubscribed;
        public volatile boolean deviceSubscribed;

        public void subscribeClientAsync(CompletionListener listener) {
            clientSubscribed = true;
            listener.onSuccess();
        }

        public void subscribeDeviceAsync(CompletionListener listener) {
            deviceSubscribed = true;
            listener.onSuccess();
        }
    }
}
