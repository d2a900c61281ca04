/*
 * Answers a Flutter MethodChannel for the float bar. setVisible, isAttached and isVisible map to
 * the matching static calls on FloatBarAttachFeature, and any other method name gets
 * notImplemented. Each call returns the boolean those calls produce as the channel result.
 */
package ai.enjoy.business.home.floatbar;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FloatBarMethodCallHandler implements MethodChannel.MethodCallHandler {
    public static final String CHANNEL_NAME = "ai.enjoy/home_float_bar";

    private static final String METHOD_SET_VISIBLE = "setVisible";
    private static final String METHOD_IS_ATTACHED = "isAttached";
    private static final String METHOD_IS_VISIBLE = "isVisible";
    private static final String ARG_VISIBLE = "visible";

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case METHOD_SET_VISIBLE:
                handleSetVisible(call, result);
                break;
            case METHOD_IS_ATTACHED:
                result.success(FloatBarAttachFeature.isAttachedToCurrentPage());
                break;
            case METHOD_IS_VISIBLE:
                result.success(FloatBarAttachFeature.isVisibleForCurrentPage());
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void handleSetVisible(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // A missing or null "visible" argument gets an invalid_args error, and visibility is not
        // changed.
        Boolean visible = call.argument(ARG_VISIBLE);
        if (visible == null) {
            result.error("invalid_args", "home float bar setVisible requires boolean visible", null);
            return;
        }
        result.success(FloatBarAttachFeature.setVisibleForCurrentPage(visible));
    }
}
