package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for UserSocialApiService (reality chats between users): each user's social
 * switch, mood, where they are online (the live-info poll) and paid autopilot rounds; invitations from one user to another, which open a live
 * group the receiver joins on accepting.
 */
public class UserSocialApiStub implements ApiStub {

    /** Hearts a purchase of autopilot rounds costs (the pay dialog's heart count) and what it buys. */
    static final int AUTOPILOT_PURCHASE_HEARTS = 12;
    static final int AUTOPILOT_ROUNDS_PER_PURCHASE = 10;

    /** user id -> paid autopilot rounds left; InteractivityApiStub spends them. */
    static final Map<Long, Integer> AUTOPILOT_ROUNDS = new ConcurrentHashMap<>();
    /** user id -> social switch on. */
    static final Map<Long, Boolean> SOCIAL_ON = new ConcurrentHashMap<>();
    /** receiver id -> inviter id -> the group of the invitation. */
    static final Map<Long, Map<Long, Long>> INVITES = new ConcurrentHashMap<>();
    private final Map<Long, String> moods = new ConcurrentHashMap<>();
    /** Users seen by the live-info poll in the last ONLINE_MS count as online. */
    static final long ONLINE_MS = 60_000;
    /** user id -> the last reported status, in UserSocialGlobalStatusDTO's fields. */
    static final Map<Long, JsonObject> ONLINE = new ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicLong SEQUENCE = new java.util.concurrent.atomic.AtomicLong(1);

    private static JsonObject result(boolean success, String reason) {
        JsonObject r = new JsonObject();
        r.addProperty("isSuccess", success);
        if (reason != null) {
            r.addProperty("reason", reason);
        }
        return r;
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/userSocial/updateUserSocial", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            boolean open = body.has("isOpen") && body.get("isOpen").getAsBoolean();
            SOCIAL_ON.put(userId, open);
            JsonObject r = result(true, null);
            r.addProperty("status", open ? "READY" : "SELF_USER_SOCIAL_SWITCH_OFF");
            return r;
        });
        backend.route("POST", "/userSocial/updateSeeOtherUsers", request -> result(request.requireUser() > 0, null));
        backend.route("POST", "/userSocial/updateMood", request -> {
            JsonObject body = request.json();
            moods.put(request.requireUser(), body.has("mood") ? body.get("mood").getAsString() : "");
            return true;
        });
        // The live-info poll: where the user is now; the real users online in the same place come back.
        backend.route("POST", "/userSocial/updateOnlineInfo", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            long now = System.currentTimeMillis();
            JsonObject status = new JsonObject();
            status.addProperty("userId", userId);
            status.addProperty("sequenceNo", SEQUENCE.getAndIncrement());
            for (String field : new String[]{"groupId", "locationId", "locationType", "userLocationId", "backgroundMode", "isInviting"}) {
                if (body.has(field) && !body.get(field).isJsonNull()) {
                    status.add(field, body.get(field));
                }
            }
            JsonObject previous = ONLINE.get(userId);
            status.addProperty("onlineTime", previous != null && now - previous.get("lastSeen").getAsLong() < ONLINE_MS
                    ? previous.get("onlineTime").getAsLong() : now);
            if (body.has("isChatting") && body.get("isChatting").getAsBoolean()) {
                status.addProperty("chattingTime", now);
            }
            status.addProperty("isUserSocialModeOpen", SOCIAL_ON.getOrDefault(userId, true));
            status.addProperty("lastSeen", now);
            ONLINE.put(userId, status);
            JsonArray here = new JsonArray();
            if (status.has("locationId")) {
                ONLINE.forEach((otherId, other) -> {
                    if (otherId != userId && now - other.get("lastSeen").getAsLong() < ONLINE_MS
                            && SOCIAL_ON.getOrDefault(otherId, true)
                            && status.get("locationId").equals(other.get("locationId"))) {
                        here.add(otherId);
                    }
                });
            }
            JsonObject global = status.deepCopy();
            global.remove("lastSeen");
            JsonObject r = new JsonObject();
            r.addProperty("memberMood", moods.get(userId));
            r.add("globalStatus", global);
            r.add("groupMemberList", new JsonArray());
            r.add("irlUserIdsInLocation", here);
            return r;
        });
        // An invitation opens a live group with the inviter in it; the receiver joins on accepting.
        backend.route("POST", "/userSocial/inviteUserSocial", request -> {
            JsonObject inviter = backend.user(request);
            JsonObject body = request.json();
            long receiver = body.get("receiveUserId").getAsLong();
            JsonObject receiverUser = backend.users.get(receiver);
            if (receiverUser == null || !SOCIAL_ON.getOrDefault(receiver, true)) {
                return result(false, "RECEIVER_USER_SOCIAL_SWITCH_OFF");
            }
            long groupId = GroupApiStub.open(inviter, body.get("locationId"), body.get("inviterUserLocationId"));
            INVITES.computeIfAbsent(receiver, r -> new ConcurrentHashMap<>()).put(inviter.get("userId").getAsLong(), groupId);
            JsonObject r = result(true, "WAITING");
            r.addProperty("groupId", groupId);
            r.addProperty("autopilot", false);
            return r;
        });
        backend.route("POST", "/userSocial/receiveUserSocial", request -> {
            JsonObject user = backend.user(request);
            JsonObject body = request.json();
            Map<Long, Long> mine = INVITES.getOrDefault(user.get("userId").getAsLong(), Map.of());
            Long groupId = mine.remove(body.get("inviteUserId").getAsLong());
            if (groupId == null || !GroupApiStub.join(groupId, user)) {
                return result(false, "GROUP_HAS_ENDED");
            }
            return result(true, "READY");
        });
        backend.route("GET", "/userSocial/addToUserSocial", request -> request.requireUser() > 0);
        backend.route("POST", "/userSocial/clearUserSocialInvite", request -> {
            request.requireUser();
            long groupId = request.json().get("groupId").getAsLong();
            INVITES.values().forEach(m -> m.values().removeIf(g -> g == groupId));
            return true;
        });
        // Paid autopilot: rounds bought with hearts, spent one a reply.
        backend.route("GET", "/userSocial/getAutopilotLimit", request -> {
            JsonObject r = new JsonObject();
            r.addProperty("limitAmount", AUTOPILOT_ROUNDS.getOrDefault(request.requireUser(), 0));
            return r;
        });
        backend.route("POST", "/userSocial/purchaseAutopilotLimit", request -> {
            long userId = request.requireUser();
            InteractivityApiStub.spendHearts(userId, false, AUTOPILOT_PURCHASE_HEARTS);
            JsonObject r = result(true, null);
            r.addProperty("limitAmount", AUTOPILOT_ROUNDS.merge(userId, AUTOPILOT_ROUNDS_PER_PURCHASE, Integer::sum));
            return r;
        });
        backend.route("POST", "/userSocial/updateGroupAutopilot", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            boolean open = body.has("isOpen") && body.get("isOpen").getAsBoolean();
            boolean paid = body.has("isPaid") && body.get("isPaid").getAsBoolean();
            JsonObject r = new JsonObject();
            boolean ok = !open || !paid || AUTOPILOT_ROUNDS.getOrDefault(userId, 0) > 0;
            r.addProperty("isSuccess", ok);
            r.addProperty("code", ok ? 0 : InteractivityApiStub.NOT_ENOUGH_HEARTS);
            return r;
        });
    }
}
