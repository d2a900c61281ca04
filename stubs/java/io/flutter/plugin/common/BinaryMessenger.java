// Stand-in for the Flutter engine's io.flutter.plugin.common.BinaryMessenger (the Flutter embedding
// is not served here, and the Dart module is not in this tree). It keeps each channel's native
// handler, delivers to it the calls Dart would make (callFromDart), and records each call native
// code sends to Dart (sentToDart); with no Dart side to answer, those calls get notImplemented,
// as Flutter answers a channel that Dart does not listen on.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BinaryMessenger {

    /** A call native code sent to Dart on a channel. */
    public static final class Message {
        public final String channel;
        public final MethodCall call;

        Message(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return channel + " " + call;
        }
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final List<Message> sent = new CopyOnWriteArrayList<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void sendToDart(String channel, MethodCall call, MethodChannel.Result callback) {
        sent.add(new Message(channel, call));
        if (callback != null) {
            callback.notImplemented();
        }
    }

    /** Delivers a call, as Dart would send it, to the handler registered on the channel. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(call, result);
    }

    /** The names of the channels that have a native handler. */
    public List<String> channels() {
        return new ArrayList<>(handlers.keySet());
    }

    /** The calls native code sent to Dart on the channel, oldest first. */
    public List<MethodCall> sentToDart(String channel) {
        List<MethodCall> out = new ArrayList<>();
        for (Message m : sent) {
            if (m.channel.equals(channel)) {
                out.add(m.call);
            }
        }
        return out;
    }
}
