/*
 * Bridges a Flutter MethodChannel and MessageDispatcher in both directions. Calls from Flutter are
 * wrapped as FlutterMessage and posted to the dispatcher, which delivers them to the
 * FlutterMessageReceiver registered in setupChannel. Queue-size, receiver-count and clear-queue
 * calls are answered directly. Native code sends to Flutter through the dispatcher's
 * postFlutterMessage, which reaches post and invokes onNativeMessage. setupChannel must run before
 * any call arrives, and destroy undoes what it attached.
 */
package ai.enjoy.mgr.msgdispatcher.flutter;

import ai.enjoy.business.event.flutter.FlutterMessageReceiver;
import ai.enjoy.mgr.flutter.FlutterChannelManager;
import ai.enjoy.mgr.msgdispatcher.MessageDispatcher;

import com.elvishew.xlog.XLog;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class MessageDispatcherChannel implements MethodChannel.MethodCallHandler {

    private static final String TAG = "MessageDispatcherChannel";
    private static final String CHANNEL_NAME = "ai.enjoy/message_dispatcher";
    private static final String METHOD_ON_NATIVE_MESSAGE = "onNativeMessage";

    /**
     * Set by setupChannel and cleared by destroy. The call handlers use messageDispatcher without
     * a null check.
     */
    private MethodChannel methodChannel;
    private MessageDispatcher messageDispatcher;
    private FlutterMessageReceiver flutterMessageReceiver;

    /**
     * The most recently set-up instance. Destroying an older instance therefore leaves a newer one
     * attached to the dispatcher.
     */
    private static MessageDispatcherChannel activeInstance;

    /**
     * Setup the MethodChannel
     */
    public void setupChannel(FlutterEngine flutterEngine) {
        // The receiver field holds the strong reference that keeps the dispatcher's weak reference
        // alive. The receiver gets FlutterMessage on the main thread.
        methodChannel = new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                CHANNEL_NAME
        );
        methodChannel.setMethodCallHandler(this);

        messageDispatcher = MessageDispatcher.getInstance();
        flutterMessageReceiver = new FlutterMessageReceiver();
        messageDispatcher.register(flutterMessageReceiver, FlutterMessage.class);

        // Makes postFlutterMessage route here. A later setupChannel on another instance replaces
        // this.
        MessageDispatcher.getInstance().setFlutterMethodChannel(this);
        activeInstance = this;

        XLog.d(TAG, "MessageDispatcherChannel initialized");
    }

    /**
     * Destroy the channel and cleanup resources
     */
    public void destroy() {
        // Cleared first when this is still the registered instance, so postFlutterMessage stops
        // reaching this instance before the channel is released.
        if (activeInstance == this) {
            MessageDispatcher.getInstance().setFlutterMethodChannel(null);
            activeInstance = null;
        }

        // Detaching the handler stops Flutter calls from reaching this object.
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
            methodChannel = null;
        }

        if (messageDispatcher != null) {
            messageDispatcher.unregister(flutterMessageReceiver);
            messageDispatcher = null;
        }

        XLog.d(TAG, "MessageDispatcherChannel destroyed");
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Unknown methods get notImplemented. Any exception from a handler is logged and reported
        // to Flutter as code ERROR with the exception message. Examples are a ClassCastException
        // on an argument or the IllegalStateException that post throws on a full queue.
        try {
            switch (call.method) {
                case "postMessage":
                    handlePostMessage(call, result);
                    break;

                case "postMessageWithPriority":
                    handlePostMessageWithPriority(call, result);
                    break;

                case "getQueueSize":
                    handleGetQueueSize(result);
                    break;

                case "getReceiverCount":
                    handleGetReceiverCount(result);
                    break;

                case "clearQueue":
                    handleClearQueue(result);
                    break;

                default:
                    result.notImplemented();
                    break;
            }
        } catch (Exception e) {
            XLog.e(TAG, "Error handling method call: " + call.method, e);
            result.error("ERROR", e.getMessage(), null);
        }
    }


    /**
     * Handle postMessage method call
     * Receives message from Flutter and dispatches it to Native MessageDispatcher
     */
    @SuppressWarnings("unchecked")
    private void handlePostMessage(MethodCall call, MethodChannel.Result result) {

        // The whole argument map becomes the message: type and timestamp are read from it, and it
        // also serves as the data.
        Map<String, Object> messageData = call.arguments();

        if (messageData == null) {
            result.error("INVALID_ARGUMENT", "Message data cannot be null", null);
            return;
        }

        FlutterMessage flutterMessage = new FlutterMessage(messageData);
        XLog.tag(TAG).i(String.format("[%s] %s: %s", flutterMessage.getTimestamp(), flutterMessage.getType(), flutterMessage.getData()));

        // Success only means the message was queued; delivery happens later on the dispatch
        // thread.
        messageDispatcher.post(flutterMessage);

        result.success(true);
        XLog.tag(TAG).d("Posted message: " + flutterMessage.getType());
    }

    /**
     * Handle postMessageWithPriority method call
     */
    @SuppressWarnings("unchecked")
    private void handlePostMessageWithPriority(MethodCall call, MethodChannel.Result result) {
        Map<String, Object> params = call.arguments();

        if (params == null) {
            result.error("INVALID_ARGUMENT", "Parameters cannot be null", null);
            return;
        }

        // Values are cast directly: a priority or delay that does not arrive as an Integer throws
        // ClassCastException, which onMethodCall turns into an ERROR reply. Missing values default
        // to 0, and the delay is widened to long.
        Map<String, Object> messageData = (Map<String, Object>) params.get("message");
        Integer priority = (Integer) params.get("priority");
        Integer delayMillis = (Integer) params.get("delayMillis");

        if (messageData == null) {
            result.error("INVALID_ARGUMENT", "Message data cannot be null", null);
            return;
        }

        if (priority == null) priority = 0;
        if (delayMillis == null) delayMillis = 0;

        FlutterMessage flutterMessage = new FlutterMessage(messageData);
        messageDispatcher.post(flutterMessage, priority, delayMillis);

        result.success(true);
        XLog.d(TAG, "Posted message with priority: " + flutterMessage.getType()
                + ", priority=" + priority + ", delay=" + delayMillis);
    }

    /**
     * Handle getQueueSize method call
     */
    private void handleGetQueueSize(MethodChannel.Result result) {
        int size = messageDispatcher.getQueueSize();
        result.success(size);
        XLog.d(TAG, "Queue size: " + size);
    }

    /**
     * Handle getReceiverCount method call
     */
    private void handleGetReceiverCount(MethodChannel.Result result) {
        int count = messageDispatcher.getReceiverCount();
        result.success(count);
        XLog.d(TAG, "Receiver count: " + count);
    }

    /**
     * Handle clearQueue method call
     */
    private void handleClearQueue(MethodChannel.Result result) {
        messageDispatcher.clearQueue();
        result.success(true);
        XLog.d(TAG, "Queue cleared");
    }

    /**
     * Send message to Flutter via MethodChannel
     * Called by Native MessageDispatcher to notify Flutter
     *
     * @param message The message to send to Flutter
     */
    public void post(INativeToFlutterMessage message) {
        if (methodChannel == null) {
            XLog.w(TAG, "MethodChannel is null, cannot post message to Flutter");
            return;
        }

        try {
            // Flattens the data into the top-level map, with type put first and timestamp last. A
            // data key named type therefore replaces the type, and any data timestamp is replaced
            // by the current time. For example, type a with data {x=1} is sent as {type=a, x=1,
            // timestamp=now}. A null getData makes putAll throw, which is caught and logged.
            Map<String, Object> messageMap = new HashMap<>();
            messageMap.put("type", message.getType());
            messageMap.putAll(message.getData());
            messageMap.put("timestamp", System.currentTimeMillis());

            FlutterChannelManager.safeInvokeMethod(methodChannel, METHOD_ON_NATIVE_MESSAGE, messageMap);

            XLog.d(TAG, "Posted message to Flutter: type=" + message.getType());
        } catch (Exception e) {
            XLog.e(TAG, "Error posting message to Flutter: " + message.getType(), e);
        }
    }

    /**
     * Send message to Flutter via MethodChannel with callback
     */
    public void post(INativeToFlutterMessage message, MethodChannel.Result result) {
        if (methodChannel == null) {
            XLog.w(TAG, "MethodChannel is null, cannot post message to Flutter");
            result.error("CHANNEL_NULL", "MethodChannel is not initialized", null);
            return;
        }

        try {
            // Unlike the other overload, this nests data under a data key and hands Flutter's
            // reply or failure to the caller's result.
            Map<String, Object> messageMap = new HashMap<>();
            messageMap.put("type", message.getType());
            messageMap.put("data", message.getData());
            messageMap.put("timestamp", System.currentTimeMillis());

            methodChannel.invokeMethod(METHOD_ON_NATIVE_MESSAGE, messageMap, result);

            XLog.d(TAG, "Posted message to Flutter with callback: type=" + message.getType());
        } catch (Exception e) {
            XLog.e(TAG, "Error posting message to Flutter: " + message.getType(), e);
            result.error("ERROR", e.getMessage(), null);
        }
    }

    /**
     * FlutterMessage wrapper for Receive message from Flutter And forward to Native
     */
    public static class FlutterMessage {
        private final String type;
        private final Map<String, Object> data;
        private final long timestamp;

        @SuppressWarnings("unchecked")
        public FlutterMessage(Map<String, Object> messageMap) {
            // type is null when the key is missing. A timestamp of any Number type is narrowed to
            // long, a missing one uses the current time, and a non-numeric one throws
            // ClassCastException.
            this.type = (String) messageMap.get("type");
            Object ts = messageMap.get("timestamp");
            this.timestamp = ts != null ? ((Number) ts).longValue() : System.currentTimeMillis();
            // The map is kept as given, so the data still includes the type and timestamp entries.
            this.data = messageMap;
        }

        public String getType() {
            return type;
        }

        public Map<String, Object> getData() {
            return data;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return "FlutterMessage{" +
                    "type='" + type + '\'' +
                    ", data=" + data +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }
}
