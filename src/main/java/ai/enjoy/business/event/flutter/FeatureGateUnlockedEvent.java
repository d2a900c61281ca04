/*
 * Tells Flutter that the feature gate is open, sending a "feature_gate_unlocked" message with the
 * usage stage and the source of that inference.
 */
package ai.enjoy.business.event.flutter;

import ai.enjoy.mgr.msgdispatcher.flutter.INativeToFlutterMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知 Flutter 侧主功能门禁已解锁。
 */
public class FeatureGateUnlockedEvent implements INativeToFlutterMessage {

    /**
     * 推断的阶段。
     */
    private final String appUsageStage;

    /**
     * 推断来源。
     */
    private final String source;

    public FeatureGateUnlockedEvent(String appUsageStage, String source) {
        this.appUsageStage = appUsageStage;
        this.source = source;
    }

    @Override
    public String getType() {
        return "feature_gate_unlocked";
    }

    @Override
    public Map<String, Object> getData() {
        Map<String, Object> dataMap = new HashMap<>();
        // Each field is added only when non-null, so the map holds zero, one or two entries; for
        // example, a null source leaves only appUsageStage.
        if (this.appUsageStage != null) {
            dataMap.put("appUsageStage", this.appUsageStage);
        }
        if (this.source != null) {
            dataMap.put("source", this.source);
        }
        return dataMap;
    }
}
