/*
 * Tracks presence in the ONLINE map. Each live-info post stores the user's status and returns the
 * other users who posted within ONLINE_MS at the same locationId with social mode open, along with
 * the group's members and their autopilot switches. An invitation opens a group through
 * GroupApiStub and stays in INVITES until the receiver accepts it by group id or
 * clearUserSocialInvite drops it. Autopilot rounds are bought ten at a time for twelve hearts.
 */
package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Backend stand-in for UserSocialApiService's presence and social switches: where each online user
 * is (the live-info poll reports it; users seen in the last ONLINE_MS count as online, and the real
 * users in the same place are returned), and the user's social and see-other-users switches; each
 * user's mood and paid autopilot rounds, and each group member's autopilot switches (the live-info
 * poll lists them); invitations from one user to another, which open a live
 * group the receiver joins on accepting.
 */
public class UserSocialApiStub implements ApiStub {

    static final long ONLINE_MS = 60_000;

    /** user id -> the last reported status, in UserSocialGlobalStatusDTO's fields. */
    static final Map<Long, JsonObject> ONLINE = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong(1);

    /** Hearts a purchase of autopilot rounds costs (the pay dialog's heart count) and what it buys. */
    static final int AUTOPILOT_PURCHASE_HEARTS = 12;
    static final int AUTOPILOT_ROUNDS_PER_PURCHASE = 10;
    /** user id -> paid autopilot rounds left; InteractivityApiStub spends them. */
    static final Map<Long, Integer> AUTOPILOT_ROUNDS = new ConcurrentHashMap<>();
    /** receiver id -> inviter id -> the group of the invitation. */
    static final Map<Long, Map<Long, Long>> INVITES = new ConcurrentHashMap<>();
    private static final Map<Long, String> MOODS = new ConcurrentHashMap<>();

    private static JsonObject notification(String type, JsonObject params) {
        JsonObject n = new JsonObject();
        n.addProperty("notificationType", type);
        n.addProperty("addTime", System.currentTimeMillis());
        n.add("params", params);
        return n;
    }

    private static JsonObject result(boolean success, String reason) {
        JsonObject r = new JsonObject();
        r.addProperty("isSuccess", success);
        if (reason != null) {
            r.addProperty("reason", reason);
        }
        return r;
    }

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
            // the members of the user's group with their autopilot switches (UserSocialGroupMemberDTO)
            JsonArray members = new JsonArray();
            JsonObject group = has(body, "groupId") ? GroupApiStub.GROUPS.get(body.get("groupId").getAsLong()) : null;
            if (group != null) {
                for (var m : group.getAsJsonArray("normalUserList")) {
                    JsonObject member = new JsonObject();
                    member.add("userId", m.getAsJsonObject().get("userId"));
                    member.add("groupId", body.get("groupId"));
                    member.addProperty("groupAutoPilot", has(m.getAsJsonObject(), "groupAutoPilot") && m.getAsJsonObject().get("groupAutoPilot").getAsBoolean());
                    member.addProperty("isPaid", has(m.getAsJsonObject(), "isPaid") && m.getAsJsonObject().get("isPaid").getAsBoolean());
                    members.add(member);
                }
            }
            info.add("groupMemberList", members);
            info.add("irlUserIdsInLocation", here);
            info.addProperty("memberMood", MOODS.get(userId));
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
        backend.route("POST", "/userSocial/updateMood", request -> {
            JsonObject body = request.json();
            MOODS.put(request.requireUser(), body.has("mood") ? body.get("mood").getAsString() : "");
            return true;
        });
        // An invitation opens a live group with the inviter in it; the receiver joins on accepting.
        backend.route("POST", "/userSocial/inviteUserSocial", request -> {
            JsonObject inviter = backend.user(request);
            JsonObject body = request.json();
            long receiver = body.get("receiveUserId").getAsLong();
            JsonObject receiverUser = backend.users.get(receiver);
            if (receiverUser == null || (has(receiverUser, "userSocial") && !receiverUser.get("userSocial").getAsBoolean())) {
                return result(false, "RECEIVER_USER_SOCIAL_SWITCH_OFF");
            }
            Long together = GroupApiStub.shared(inviter.get("userId").getAsLong(), receiver);
            if (together != null) {
                // already in a group together (the receiver took an invitation): they chat there
                JsonObject r = result(true, "READY");
                r.addProperty("groupId", together);
                r.addProperty("autopilot", false);
                return r;
            }
            long groupId = GroupApiStub.open(inviter, body.get("locationId"), body.get("inviterUserLocationId"));
            INVITES.computeIfAbsent(receiver, r -> new ConcurrentHashMap<>()).put(inviter.get("userId").getAsLong(), groupId);
            // the receiver hears of it on their realtime channel (NotificationSocialInvite's fields)
            JsonObject invite = new JsonObject();
            invite.add("userId", inviter.get("userId"));
            invite.add("givenName", inviter.get("givenName"));
            invite.add("familyName", inviter.get("familyName"));
            invite.add("avatarUrl", inviter.get("avatar"));
            invite.addProperty("groupId", groupId);
            invite.add("locationId", body.get("locationId"));
            // a town place, or else the inviter's home
            JsonObject place = PlaceWorld.TOWN.get(body.get("locationId").getAsLong());
            if (place == null) {
                long houseId = body.get("inviterUserLocationId").getAsLong();
                Long owner = PlaceWorld.ownerOf(houseId);
                place = PlaceWorld.home(PlaceWorld.placesOf(owner == null ? -1 : owner, ""), houseId);
            }
            invite.add("locationType", place.get("locationType"));
            invite.add("locationName", place.get("name"));
            invite.add("userLocationId", body.get("inviterUserLocationId"));
            invite.add("roomId", body.get("inviterRoomId"));
            invite.addProperty("inviteTime", System.currentTimeMillis());
            invite.addProperty("autopilot", false);
            invite.addProperty("groupType", "userSocial");
            invite.addProperty("force", false);
            backend.notifyUser(receiver, notification("USER_SOCIAL_INVITE", invite));
            JsonObject r = result(true, "WAITING");
            r.addProperty("groupId", groupId);
            r.addProperty("autopilot", false);
            return r;
        });
        backend.route("POST", "/userSocial/receiveUserSocial", request -> {
            JsonObject user = backend.user(request);
            JsonObject body = request.json();
            // the app names the invited user (itself) and the group; the invitation is found by the group
            Map<Long, Long> mine = INVITES.getOrDefault(user.get("userId").getAsLong(), Map.of());
            long groupId = body.get("groupId").getAsLong();
            Long inviterId = mine.entrySet().stream().filter(e -> e.getValue() == groupId)
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            if (inviterId == null || !mine.remove(inviterId, groupId) || !GroupApiStub.join(groupId, user)) {
                return result(false, "GROUP_HAS_ENDED");
            }
            // the inviter hears that the invitation was taken (NotificationSocialAction's fields)
            JsonObject accepted = new JsonObject();
            accepted.addProperty("socialMessageType", "SOCIAL_ACCEPT_INVITE");
            accepted.addProperty("groupId", groupId);
            accepted.add("senderId", user.get("userId"));
            accepted.add("senderName", user.get("givenName"));
            accepted.addProperty("acceptId", user.get("userId").getAsString());
            backend.notifyUser(inviterId, notification("SOCIAL_ACCEPT_INVITE", accepted));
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
            JsonObject group = ok && has(body, "groupId") ? GroupApiStub.GROUPS.get(body.get("groupId").getAsLong()) : null;
            for (var m : group == null ? new JsonArray() : group.getAsJsonArray("normalUserList")) {
                if (m.getAsJsonObject().get("userId").getAsLong() == userId) {
                    m.getAsJsonObject().addProperty("groupAutoPilot", open);
                    m.getAsJsonObject().addProperty("isPaid", open && paid);
                }
            }
            return r;
        });
    }
}
