/*
 * Turns a lifecycle step into a "business_event" message for Flutter. getData serialises the
 * step's fields to JSON with Gson, parses that JSON back into a map, adds the step's type name,
 * and nests the result under "lifecycle".
 */
package ai.enjoy.business.event.flutter.bizlifecycle;

import ai.enjoy.mgr.msgdispatcher.flutter.INativeToFlutterMessage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 业务生命周期事件，序列化后发送给 Flutter 侧。
 */
public class ApplicationBizLifecycleEvent implements INativeToFlutterMessage {

    /**
     * 生命周期属性的key
     */
    private static final String LIFECYCLE_KEY = "lifecycle";
    private static final String LIFECYCLE_TYPE_KEY = "type";
    /**
     * GSON工具
     */
    private static final Gson gson = new GsonBuilder().create();
    /**
     * Lets Gson parse the JSON into a generic Map<String, Object> rather than into a raw type.
     */
    private static final Type LIFECYCLE_MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    private final ApplicationBizLifecycle lifecycle;

    /**
     * 构造函数
     */
    public ApplicationBizLifecycleEvent(ApplicationBizLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public String getType() {
        return "business_event";
    }

    @Override
    public Map<String, Object> getData() {
        Map<String, Object> dataMap = new HashMap<>();
        Map<String, Object> lifecycleMap = gson.fromJson(gson.toJson(lifecycle), LIFECYCLE_MAP_TYPE);
        // Added after parsing because type() is a method, not a field, so Gson does not emit it;
        // for example, an IntoPrivateChatEvent yields chatUserId, userType and type
        // "IntoPrivateChat", with chatUserId read back as a Double.
        lifecycleMap.put(LIFECYCLE_TYPE_KEY, lifecycle.type().name());
        dataMap.put(LIFECYCLE_KEY, lifecycleMap);
        return dataMap;
    }
}
