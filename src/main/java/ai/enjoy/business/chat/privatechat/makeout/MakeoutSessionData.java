/*
 * Turns the start data of a makeout session into one shape: ordered role/content messages, opening
 * words, and background resources by position. It accepts either a server response or a
 * notification. The response path looks up keys in a loosely typed map and converts values
 * leniently. The notification path reads typed model getters. Both paths tolerate null at every
 * level and always build non-null lists, so the lookups here never see a null list. Out-of-range
 * or missing data comes back as null.
 */
package ai.enjoy.business.chat.privatechat.makeout;

import ai.enjoy.business.notification.AvatarModel;
import ai.enjoy.business.notification.MakeoutDataModel;
import ai.enjoy.business.notification.MakeoutMessageModel;
import ai.enjoy.business.notification.MakeoutResourceModel;
import ai.enjoy.business.notification.NotificationMakeoutData;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MakeoutSessionData {

    private final List<MakeoutMessage> messages;
    private final List<String> openingWords;
    private final List<MakeoutResource> resources;

    private MakeoutSessionData(List<MakeoutMessage> messages,
                               List<String> openingWords,
                               List<MakeoutResource> resources) {
        this.messages = messages;
        this.openingWords = openingWords;
        this.resources = resources;
    }

    @SuppressWarnings("unchecked")
    public static MakeoutSessionData from(UserStartInteractivityRespVO payload) {
        // A null payload or non-map params leaves params null, so all three lists end up empty.
        Map<String, Object> params = payload == null ? null : castMap(payload.getParams());
        return new MakeoutSessionData(
                parseMessages(params == null ? null : params.get("messages")),
                parseOpeningWords(params == null ? null : params.get("openingWords")),
                parseResources(params == null ? null : params.get("resource"))
        );
    }

    public static MakeoutSessionData from(NotificationMakeoutData data) {
        // A null data or params gives empty lists. Opening words are copied into a new list, and
        // null entries are kept here, unlike the map path, which drops them.
        MakeoutDataModel params = data == null ? null : data.getParams();
        return new MakeoutSessionData(
                parseNotificationMessages(params == null ? null : params.getMessages()),
                params == null || params.getOpeningWords() == null
                        ? new ArrayList<>()
                        : new ArrayList<>(params.getOpeningWords()),
                parseNotificationResources(params == null ? null : params.getResource())
        );
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<MakeoutMessage> getMessages() {
        return messages;
    }

    public String firstOpeningWord() {
        // Null when there are no opening words.
        return openingWords.isEmpty() ? null : openingWords.get(0);
    }

    public String mainBgPathAt(int index) {
        // Indexes outside 0 to size-1 give null; for example, index 2 with two resources is null.
        // An in-range resource with no usable background also gives null.
        return index >= 0 && index < resources.size() ? resources.get(index).mainBgPath : null;
    }

    public Long aiGeneratorPoolIdAt(int index) {
        return index >= 0 && index < resources.size() ? resources.get(index).aiGeneratorPoolId : null;
    }

    @SuppressWarnings("unchecked")
    private static List<MakeoutMessage> parseMessages(Object value) {
        List<MakeoutMessage> result = new ArrayList<>();
        // Anything that is not a List, including null, yields an empty list.
        if (!(value instanceof List)) {
            return result;
        }
        for (Object item : (List<?>) value) {
            // Items that are not maps are skipped, so the result keeps source order minus those
            // items.
            Map<String, Object> map = castMap(item);
            if (map == null) {
                continue;
            }
            // stringValue turns any non-null value into text, for example the number 7 becomes
            // "7". A missing key leaves role or content null.
            result.add(new MakeoutMessage(
                    stringValue(map.get("role")),
                    stringValue(map.get("content"))
            ));
        }
        return result;
    }

    private static List<String> parseOpeningWords(Object value) {
        List<String> result = new ArrayList<>();
        if (!(value instanceof List)) {
            return result;
        }
        for (Object item : (List<?>) value) {
            String word = stringValue(item);
            // Null entries are dropped, so firstOpeningWord returns the first non-null word.
            if (word != null) {
                result.add(word);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static List<MakeoutResource> parseResources(Object value) {
        List<MakeoutResource> result = new ArrayList<>();
        if (!(value instanceof List)) {
            return result;
        }
        // Skipped items shift later resources down, so the index used by mainBgPathAt and
        // aiGeneratorPoolIdAt counts only map items.
        for (Object item : (List<?>) value) {
            Map<String, Object> map = castMap(item);
            if (map == null) {
                continue;
            }
            Map<String, Object> mainBg = castMap(map.get("mainBgResource"));
            String path = null;
            if (mainBg != null) {
                // Prefer the full URL, fall back to the relative path
                path = stringValue(mainBg.get("fileUrl"));
                if (path == null) {
                    path = stringValue(mainBg.get("filePath"));
                }
            }
            // The resource is added even when both the pool id and the path are null, which keeps
            // its index position.
            result.add(new MakeoutResource(longValue(map.get("aiGeneratorPoolId")), path));
        }
        return result;
    }

    private static List<MakeoutMessage> parseNotificationMessages(List<MakeoutMessageModel> models) {
        List<MakeoutMessage> result = new ArrayList<>();
        if (models == null) {
            return result;
        }
        for (MakeoutMessageModel model : models) {
            if (model == null) {
                continue;
            }
            result.add(new MakeoutMessage(
                    model.getRole() == null ? null : model.getRole().name(),
                    model.getContent()
            ));
        }
        return result;
    }

    private static List<MakeoutResource> parseNotificationResources(List<MakeoutResourceModel> models) {
        List<MakeoutResource> result = new ArrayList<>();
        if (models == null) {
            return result;
        }
        for (MakeoutResourceModel model : models) {
            if (model == null) {
                continue;
            }
            AvatarModel mainBg = model.getMainBgResource();
            String path = null;
            if (mainBg != null) {
                path = mainBg.getFileUrl();
                if (path == null) {
                    path = mainBg.getFilePath();
                }
            }
            result.add(new MakeoutResource(model.getAiGeneratorPoolId(), path));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        // The cast checks only that the value is a Map; key and value types are not verified.
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    private static String stringValue(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static Long longValue(Object value) {
        if (value instanceof Number) {
            // Numbers are truncated to long, for example 12.9 becomes 12. Other values are parsed
            // as text, so "42" becomes 42 and "4x" becomes null.
            return ((Number) value).longValue();
        }
        if (value == null) {
            return null;
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Holds one background entry; either field may be null and they are read directly by the index
     * lookups.
     */
    private static class MakeoutResource {
        private final Long aiGeneratorPoolId;
        private final String mainBgPath;

        private MakeoutResource(Long aiGeneratorPoolId, String mainBgPath) {
            this.aiGeneratorPoolId = aiGeneratorPoolId;
            this.mainBgPath = mainBgPath;
        }
    }

    /**
     * One message of the session; role and content are kept as given and may be null.
     */
    public static class MakeoutMessage {
        private final String role;
        private final String content;

        private MakeoutMessage(String role, String content) {
            this.role = role;
            this.content = content;
        }

        public String getRole() {
            return role;
        }

        public String getContent() {
            return content;
        }
    }
}
