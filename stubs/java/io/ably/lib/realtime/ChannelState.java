package io.ably.lib.realtime;

/** Stand-in for the realtime SDK's (Ably) channel states. */
public enum ChannelState {
    initialized, attaching, attached, detaching, detached, failed
}
