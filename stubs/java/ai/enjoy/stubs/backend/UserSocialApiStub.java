package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Backend stand-in for UserSocialApiService's presence and social switches: where each online user
 * is (the live-info poll reports it; users seen in the last ONLINE_MS count as online, and the real
 * users in the same place are returned), and the user's social and see-other-users switches.
 */
public class UserSocialApiStub implements ApiStub {

    static final long ONLINE_MS = 60_000;

    /** user id -> the last reported status, in UserSocialGlobalStatusDTO's fields. */
    static final Map<Long, JsonObject> ONLINE = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong(1);

    private static boolean has(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull();
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/userSocial/updateOnlineInfo", request -> {
            JsonObject user = backend.user(request);
            long userId = user.get("userId").getAsLong();
            JsonObject body = request.json();
            long now = System.currentTimeMillis();
            JsonObject status = new JsonObject();
            status.addProperty("userId", userId);
            status.addProperty("sequenceNo", SEQUENCE.getAndIncrement());
            for (String field : new String[]{"groupId", "locationId", "locationType", "userLocationId", "backgroundMode", "isInviting"}) {
                if (has(body, field)) {
                    status.add(field, body.get(field));
                }
            }
            JsonObject previous = ONLINE.get(userId);
            status.addProperty("onlineTime", previous != null && now - previous.get("lastSeen").getAsLong() < ONLINE_MS
                    ? previous.get("onlineTime").getAsLong() : now);
            if (has(body, "isChatting") && body.get("isChatting").getAsBoolean()) {
                status.addProperty("chattingTime", now);
            }
            status.addProperty("isUserSocialModeOpen", !has(user, "userSocial") || user.get("userSocial").getAsBoolean());
            status.addProperty("lastSeen", now);
            ONLINE.put(userId, status);

            JsonArray here = new JsonArray();
            if (has(status, "locationId")) {
                ONLINE.forEach((otherId, other) -> {
                    if (otherId != userId && now - other.get("lastSeen").getAsLong() < ONLINE_MS
                            && other.get("isUserSocialModeOpen").getAsBoolean()
                            && other.has("locationId") && other.get("locationId").equals(status.get("locationId"))) {
                        here.add(otherId);
                    }
                });
            }
            JsonObject info = new JsonObject();
            JsonObject global = status.deepCopy();
            global.remove("lastSeen");
            info.add("globalStatus", global);
            info.add("groupMemberList", new JsonArray());
            info.add("irlUserIdsInLocation", here);
            return info;
        });
        backend.route("POST", "/userSocial/updateUserSocial", request -> {
            JsonObject user = backend.user(request);
            JsonObject body = request.json();
            if (!has(body, "isOpen")) {
                throw new BackendStub.ApiError(400, "isOpen is required");
            }
            user.add("userSocial", body.get("isOpen"));
            if (has(body, "closeSeeOtherUsers") && body.get("closeSeeOtherUsers").getAsBoolean()) {
                user.addProperty("seeOtherUsers", false);
            }
            JsonObject result = new JsonObject();
            result.addProperty("isSuccess", true);
            return result;
        });
        backend.route("POST", "/userSocial/updateSeeOtherUsers", request -> {
            JsonObject user = backend.user(request);
            JsonObject body = request.json();
            if (!has(body, "isOpen")) {
                throw new BackendStub.ApiError(400, "isOpen is required");
            }
            user.add("seeOtherUsers", body.get("isOpen"));
            JsonObject result = new JsonObject();
            result.addProperty("isSuccess", true);
            return result;
        });
    }
}
