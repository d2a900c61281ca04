package io.ably.lib.types;

/** Stand-in for the realtime SDK's (Ably) message: a name, its data and when it was published. */
public class Message {
    public String name;
    public Object data;
    public long timestamp;

    public Message(String name, Object data, long timestamp) {
        this.name = name;
        this.data = data;
        this.timestamp = timestamp;
    }
}
