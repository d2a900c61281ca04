/*
 * Carries a tap on a toast's callback button to Flutter as an "e_toast_callback_tap" message
 * holding the toast id and the callback id.
 */
package ai.enjoy.business.event.flutter;

import ai.enjoy.mgr.msgdispatcher.flutter.INativeToFlutterMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Toast按钮（callbackButton）被点击的事件
 *
 */
public class EToastCallbackTapEvent implements INativeToFlutterMessage {
    /**
     * toast id
     */
    private final String toastId;
    /**
     * 回调id
     */
    private final String callbackId;

    public EToastCallbackTapEvent(String toastId, String callbackId) {
        this.toastId = toastId;
        this.callbackId = callbackId;
    }


    @Override
    public String getType() {
        return "e_toast_callback_tap";
    }

    @Override
    public Map<String, Object> getData() {
        // A fresh map is built on each call, and both keys are always put, so a null id reaches
        // Flutter as a null value rather than as a missing key.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("toastId", this.toastId);
        dataMap.put("callbackId", this.callbackId);
        return dataMap;
    }
}
