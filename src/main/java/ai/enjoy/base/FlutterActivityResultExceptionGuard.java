/*
 * Recognizes one Flutter exception so callers can ignore it: an IllegalStateException whose
 * message is exactly the reply-already-submitted text and whose stack contains both a
 * DartMessenger reply frame and a ProcessTextPlugin onActivityResult frame. Any other throwable,
 * including one with a different message, yields false.
 */
package ai.enjoy.base;

final class FlutterActivityResultExceptionGuard {

    private static final String DART_MESSENGER_REPLY_CLASS = "io.flutter.embedding.engine.dart.DartMessenger$Reply";
    private static final String PROCESS_TEXT_PLUGIN_CLASS = "io.flutter.plugin.text.ProcessTextPlugin";
    private static final String REPLY_ALREADY_SUBMITTED_MESSAGE = "Reply already submitted";

    private FlutterActivityResultExceptionGuard() {
    }

    static boolean isProcessTextReplyAlreadySubmitted(Throwable throwable) {
        if (!(throwable instanceof IllegalStateException)) {
            return false;
        }
        if (!REPLY_ALREADY_SUBMITTED_MESSAGE.equals(throwable.getMessage())) {
            return false;
        }

        boolean hasDartMessengerReplyFrame = false;
        boolean hasProcessTextPluginFrame = false;
        // Frame order does not matter, but both flags must be set somewhere in the trace; an empty
        // stack trace gives false.
        for (StackTraceElement element : throwable.getStackTrace()) {
            if (DART_MESSENGER_REPLY_CLASS.equals(element.getClassName())
                    && "reply".equals(element.getMethodName())) {
                hasDartMessengerReplyFrame = true;
            }
            if (PROCESS_TEXT_PLUGIN_CLASS.equals(element.getClassName())
                    && "onActivityResult".equals(element.getMethodName())) {
                hasProcessTextPluginFrame = true;
            }
        }
        return hasDartMessengerReplyFrame && hasProcessTextPluginFrame;
    }
}
