package io.ably.lib.realtime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the realtime SDK's (Ably) client, not the service: it takes whatever key the app
 * passes (the tree holds none), "connects" to the in-process bus (ai.enjoy.stubs.realtime.RealtimeBus)
 * and reports the connection states on the main thread; its channels deliver what the backend
 * stand-in publishes.
 */
public class AblyRealtime {

    public final Channels channels = new Channels();
    public final Connection connection = new Connection();
    public final Auth auth = new Auth();
    public final Push push = new Push();
    private final Handler main = new Handler(Looper.getMainLooper());

    public AblyRealtime(ClientOptions options) throws AblyException {
        auth.clientId = options.clientId;
        if (options.autoConnect) {
            connection.connect();
        }
    }

    public void setAndroidContext(Context context) throws AblyException {
    }

    public void close() {
        for (Channel channel : channels.all.values()) {
            channel.detach();
        }
        connection.moveTo(ConnectionState.closed);
    }

    public class Channels {
        final Map<String, Channel> all = new ConcurrentHashMap<>();

        public Channel get(String name) {
            return all.computeIfAbsent(name, Channel::new);
        }
    }

    public class Connection {
        public volatile ConnectionState state = ConnectionState.initialized;
        private final List<ConnectionStateListener> listeners = new CopyOnWriteArrayList<>();

        public void on(ConnectionStateListener listener) {
            listeners.add(listener);
        }

        public void connect() {
            moveTo(ConnectionState.connecting);
            moveTo(ConnectionState.connected);
        }

        void moveTo(ConnectionState next) {
            // Posted, so a listener registered right after the constructor still sees every change.
            main.post(() -> {
                ConnectionState previous = state;
                state = next;
                ConnectionStateListener.ConnectionStateChange change =
                        new ConnectionStateListener.ConnectionStateChange(previous, next, null);
                for (ConnectionStateListener l : listeners) {
                    l.onConnectionStateChanged(change);
                }
            });
        }
    }

    public static class Auth {
        public String clientId;
    }

    /** Device push registration: recorded only, as there is no push service here. */
    public static class Push {
        public volatile boolean activated;

        public void activate() throws AblyException {
            activated = true;
        }

        public void deactivate() throws AblyException {
            activated = false;
        }
    }
}
