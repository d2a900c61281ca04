package io.ably.lib.realtime;

/** Stand-in for the realtime SDK's (Ably) connection states. */
public enum ConnectionState {
    initialized, connecting, connected, disconnected, suspended, closing, closed, failed
}
