package ai.enjoy.business.notification.handler;

import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.notification.base.NotificationMessage;
import ai.enjoy.business.notification.base.NotificationType;
import ai.enjoy.net.RetrofitAPIManager;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * NotificationType 到 Params 类的映射工具类
 * 
 * <p>该类负责管理通知类型与参数类的映射关系，提供 Gson 配置和 NotificationMessage 解析功能。</p>
 * 
 * <p>使用示例：</p>
 * <pre>{@code
 * // 使用映射关系配置 Gson
 * Gson gson = NotificationTypeMapper.createGson();
 * NotificationMessage message = gson.fromJson(json, NotificationMessage.class);
 * 
 * // 解析后，params 字段会根据 notificationType 自动反序列化为对应的 Params 对象
 * }</pre>
 */
public class NotificationTypeMapper {

    /**
     * 根据 notificationType 字符串获取对应的 NotificationType 枚举
     * 
     * @param notificationType 通知类型字符串
     * @return 对应的 NotificationType
     */
    @Nullable
    private static NotificationType getNotificationType(@Nullable String notificationType) {
        return NotificationType.fromValue(notificationType);
    }

    /**
     * 根据 NotificationType 获取对应的 Params 类
     * 
     * @param type NotificationType 枚举
     * @return 对应的 Params 类，如果类型为空或未知则返回 null
     */
    @Nullable
    private static Class<?> getParamsClass(@Nullable NotificationType type) {
        // Unknown types are treated like missing ones, so their params stay raw JSON.
        if (type == null || type.isUnknown()) {
            return null;
        }
        return type.getParamsClass();
    }

    /**
     * 根据 notificationType 字符串获取对应的 Params 类
     * 
     * @param notificationType 通知类型字符串
     * @return 对应的 Params 类，如果找不到则返回 null
     */
    @Nullable
    private static Class<?> getParamsClass(@Nullable String notificationType) {
        NotificationType type = getNotificationType(notificationType);
        return getParamsClass(type);
    }

    /**
     * 创建配置了 NotificationMessage 解析器的 Gson 实例
     * 
     * <p>返回的 Gson 会根据 notificationType 自动将 params 字段反序列化为对应的 Params 对象。</p>
     * 
     * @return 配置好的 Gson 实例
     */
    public static Gson createGson() {
        // A new Gson is built on every call. Dates use the network layer's deserializer, so they
        // parse the same way as API responses.
        return new GsonBuilder()
                .registerTypeAdapter(NotificationMessage.class, new Deserializer())
                .registerTypeAdapter(Date.class, RetrofitAPIManager.getInstance().getDateJsonDeserializer())
                .create();
    }

    /**
     * 自定义 NotificationMessage 反序列化器
     */
    public static class Deserializer implements JsonDeserializer<NotificationMessage<?>> {

        @Override
        public NotificationMessage<?> deserialize(JsonElement json, Type typeOfT,
                                                   JsonDeserializationContext context) 
                throws JsonParseException {
            // Arrays, primitives and JSON null are rejected with JsonParseException.
            if (!json.isJsonObject()) {
                throw new JsonParseException("NotificationMessage must be a JSON object");
            }
            
            JsonObject jsonObject = json.getAsJsonObject();
            // Null when the key is absent or JSON null. A primitive value is taken as its text.
            String notificationType = jsonObject.has("notificationType") 
                ? jsonObject.get("notificationType").isJsonNull() ? null 
                    : jsonObject.get("notificationType").getAsString() 
                : null;

            // 直接构建 NotificationMessage 对象
            NotificationMessage notificationMessage = new NotificationMessage<>();
            
            // 反序列化基础字段
            if (jsonObject.has("addTime") && !jsonObject.get("addTime").isJsonNull()) {
                // Absent or JSON-null fields are left unset instead of failing. Values of the
                // wrong type throw from getAs*.
                notificationMessage.setAddTime(jsonObject.get("addTime").getAsLong());
            }
            if (jsonObject.has("channel") && !jsonObject.get("channel").isJsonNull()) {
                notificationMessage.setChannel(jsonObject.get("channel").getAsString());
            }
            if (jsonObject.has("notificationId") && !jsonObject.get("notificationId").isJsonNull()) {
                notificationMessage.setNotificationId(jsonObject.get("notificationId").getAsLong());
            }

            // Always called, even with null, so the message type reflects the input.
            notificationMessage.setNotificationTypeFromString(notificationType);

            if (jsonObject.has("rewind") && !jsonObject.get("rewind").isJsonNull()) {
                notificationMessage.setRewind(jsonObject.get("rewind").getAsBoolean());
            }
            if (jsonObject.has("status") && !jsonObject.get("status").isJsonNull()) {
                notificationMessage.setStatus(jsonObject.get("status").getAsString());
            }
            if (jsonObject.has("template") && !jsonObject.get("template").isJsonNull()) {
                notificationMessage.setTemplate(jsonObject.get("template").getAsString());
            }
            if (jsonObject.has("userId") && !jsonObject.get("userId").isJsonNull()) {
                notificationMessage.setUserId(jsonObject.get("userId").getAsLong());
            }
            
            // 处理 params 字段
            if (jsonObject.has("params") && !jsonObject.get("params").isJsonNull()) {
                JsonElement paramsElement = jsonObject.get("params");
                // notificationId must be set before this call, because parseParams copies it into
                // the content params.
                Object params = parseParams(paramsElement, notificationType, notificationMessage.getNotificationId(), context);
                notificationMessage.setParams(params);
            }

            
            return notificationMessage;
        }
        
        /**
         * 解析 params 字段，根据 notificationType 选择对应的 Params 类
         * 
         * @param paramsElement params 的 JsonElement
         * @param notificationType 通知类型（可能为 null）
         * @param notificationId 通知 ID
         * @param context Gson 反序列化上下文
         * @return 反序列化后的 Params 对象
         */
        private Object parseParams(JsonElement paramsElement, String notificationType, Long notificationId, JsonDeserializationContext context) {
            // 根据 notificationType 获取对应的 Params 类
            Class<?> paramsClass = getParamsClass(notificationType);

            // The result is either a typed params object or the raw JsonElement. Callers must
            // check with instanceof.
            if (paramsClass != null) {
                try {
                    Object params = context.deserialize(paramsElement, paramsClass);
                    // Content params get the outer type and id, which are not necessarily inside
                    // the params JSON itself.
                    if(params instanceof NotificationContent)
                    {
                        ((NotificationContent) params).setNotificationTypeFromString(notificationType);
                        ((NotificationContent) params).setBaseNotificationId(notificationId);
                    }
                    return params;
                } catch (Exception e) {
                    // 解析失败时，返回原始 JsonElement（用于调试或容错）
                    System.err.println("Failed to deserialize params as " + paramsClass.getSimpleName() 
                        + " for notificationType: " + notificationType + ": " + e.getMessage());
                    // A malformed params object falls back to raw JSON instead of failing the
                    // whole message.
                    return paramsElement;
                }
            } else {
                // 找不到对应的 Params 类，返回原始 JsonElement
                System.err.println("No type mapping found for notificationType: " + notificationType 
                    + ", returning raw JsonElement");
                return paramsElement;
            }
        }
    }

    /**
     * 便捷方法：直接解析 JSON 字符串为 NotificationMessage
     * 
     * @param json JSON 字符串
     * @return 解析后的 NotificationMessage
     */
    public static NotificationMessage<?> parse(String json) {
        // Builds a fresh Gson per call. Null input yields null, and malformed JSON throws.
        return createGson().fromJson(json, NotificationMessage.class);
    }
}
