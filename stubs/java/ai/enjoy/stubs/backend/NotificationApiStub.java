package ai.enjoy.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Backend stand-in for NotificationApiService, the mailbox: each user's notifications
 * (NotificationDTO's fields plus read), added by the stubs where something happens to the user
 * through {@link #notify}.
 */
public class NotificationApiStub implements ApiStub {

    public static final Map<Long, List<JsonObject>> MAILBOX = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(90001);

    public static JsonObject notify(long userId, String notificationType, JsonObject params) {
        JsonObject notification = new JsonObject();
        notification.addProperty("notificationId", NEXT_ID.getAndIncrement());
        notification.addProperty("notificationType", notificationType);
        notification.add("params", params);
        notification.addProperty("read", false);
        MAILBOX.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<>()).add(notification);
        return notification;
    }

    static boolean hasUnread(long userId, String typePrefix) {
        for (JsonObject n : MAILBOX.getOrDefault(userId, List.of())) {
            if (!n.get("read").getAsBoolean() && n.get("notificationType").getAsString().startsWith(typePrefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/notification/hasUnreadMsg", request -> hasUnread(request.requireUser(), ""));
        backend.route("POST", "/notification/readMsg", request -> {
            boolean any = false;
            for (JsonElement id : request.json().getAsJsonArray("notificationIds")) {
                for (JsonObject n : MAILBOX.getOrDefault(request.requireUser(), List.of())) {
                    if (n.get("notificationId").getAsLong() == id.getAsLong()) {
                        n.addProperty("read", true);
                        any = true;
                    }
                }
            }
            return any;
        });
    }
}
