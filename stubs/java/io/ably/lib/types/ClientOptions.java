package io.ably.lib.types;

/** Stand-in for the realtime SDK's (Ably) client options: the fields the app sets. */
public class ClientOptions {
    public String key;
    public String clientId;
    public boolean autoConnect = true;
    public int realtimeRequestTimeout;
    public int httpOpenTimeout;
    public int httpRequestTimeout;
    public long fallbackRetryTimeout;
    public int logLevel;
}
