package io.ably.lib.realtime;

import io.ably.lib.types.ErrorInfo;

/** Stand-in for the realtime SDK's (Ably) connection state listener. */
public interface ConnectionStateListener {
    void onConnectionStateChanged(ConnectionStateChange stateChange);

    /**
     * Unlike Ably's state change, which also carries an event and a retry delay, this stub has
     * neither.
     */
    class ConnectionStateChange {
        public final ConnectionState previous;
        public final ConnectionState current;
        public final ErrorInfo reason;

        public ConnectionStateChange(ConnectionState previous, ConnectionState current, ErrorInfo reason) {
            this.previous = previous;
            this.current = current;
            this.reason = reason;
        }
    }
}
