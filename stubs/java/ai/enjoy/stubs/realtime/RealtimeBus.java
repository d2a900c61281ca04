package ai.enjoy.stubs.realtime;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the realtime service's message routing (not a real service): an in-process bus that
 * joins the backend stand-in (stubs/backend), which publishes, to the realtime client stand-in
 * (io.ably.lib.realtime), whose channels subscribe. Messages are delivered on one delivery thread,
 * in the order they were published, as the realtime client's own thread would.
 */
public final class RealtimeBus {

    /** A subscriber of one channel. */
    public interface Subscriber {
        void deliver(String name, String data, long timestamp);
    }

    private static final Map<String, List<Subscriber>> CHANNELS = new ConcurrentHashMap<>();
    private static final ExecutorService DELIVERY = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realtime-stub-delivery");
        t.setDaemon(true);
        return t;
    });

    private RealtimeBus() {
    }

    public static void subscribe(String channel, Subscriber subscriber) {
        CHANNELS.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    public static void unsubscribe(String channel, Subscriber subscriber) {
        List<Subscriber> subscribers = CHANNELS.get(channel);
        if (subscribers != null) {
            subscribers.remove(subscriber);
        }
    }

    /** Publishes one message (e.g. the JSON of a notification) to every subscriber of the channel. */
    public static void publish(String channel, String name, String data) {
        long timestamp = System.currentTimeMillis();
        List<Subscriber> subscribers = CHANNELS.get(channel);
        if (subscribers == null) {
            return;
        }
        for (Subscriber s : subscribers) {
            DELIVERY.execute(() -> s.deliver(name, data, timestamp));
        }
    }
}
