package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Backend stand-in for GroupApiService (live group chats): groups started by a user with
 * companions, members joining and leaving, invitations, expiry and the members' heartbeats, all
 * in memory. A group's conversation is kept by InteractivityApiStub under the group's id.
 */
public class GroupApiStub implements ApiStub {

    /** group id -> the group as LiveGroupVO (members in userList/normalUserList/companionUserList). */
    static final Map<Long, JsonObject> GROUPS = new ConcurrentHashMap<>();

    static JsonObject member(long userId, String givenName, String userType) {
        JsonObject m = new JsonObject();
        m.addProperty("userId", userId);
        m.addProperty("givenName", givenName);
        m.addProperty("userType", userType);
        m.addProperty("joinStatus", "PROGRESS");
        m.addProperty("currentStepName", "unknown");
        return m;
    }

    private static final AtomicLong NEXT_GROUP_ID = new AtomicLong(7001);
    private static final AtomicLong NEXT_INTERACTIVITY_ID = new AtomicLong(9001);

    /** Opens a group with its starter in it; returns the group id. */
    static long open(JsonObject starter, JsonElement locationId, JsonElement userLocationId) {
        long groupId = NEXT_GROUP_ID.getAndIncrement();
        JsonObject g = new JsonObject();
        g.addProperty("groupId", groupId);
        g.add("locationId", locationId);
        g.add("userLocationId", userLocationId);
        g.addProperty("status", "PROGRESS");
        g.addProperty("userInteractivityId", NEXT_INTERACTIVITY_ID.getAndIncrement());
        g.addProperty("shareUrl", "enjoy://chat/invite?groupId=" + groupId);
        g.addProperty("shareDesc", nameOf(starter) + "'s group chat");
        g.addProperty("groupLeader", true);
        g.add("userList", new JsonArray());
        g.add("normalUserList", new JsonArray());
        g.add("companionUserList", new JsonArray());
        addNormalUser(g, starter);
        GROUPS.put(groupId, g);
        return groupId;
    }

    /** Adds the user to a group that hasn't ended. */
    static boolean join(long groupId, JsonObject user) {
        JsonObject g = GROUPS.get(groupId);
        if (g == null || "END".equals(g.get("status").getAsString())) {
            return false;
        }
        addNormalUser(g, user);
        return true;
    }

    /** A user's given name; a guest who has not named themselves yet goes by their id. */
    static String nameOf(JsonObject user) {
        return user.has("givenName") && !user.get("givenName").isJsonNull()
                ? user.get("givenName").getAsString() : "User " + user.get("userId").getAsLong();
    }

    private static JsonObject group(long groupId) {
        JsonObject g = GROUPS.get(groupId);
        if (g == null) {
            throw new BackendStub.ApiError(404, "live group " + groupId + " not found");
        }
        return g;
    }

    /** The group both users are in, not ended; null when they share none. */
    static Long shared(long userId, long otherId) {
        for (JsonObject g : GROUPS.values()) {
            if (!"END".equals(g.get("status").getAsString()) && isMember(g, userId) && isMember(g, otherId)) {
                return g.get("groupId").getAsLong();
            }
        }
        return null;
    }

    private static boolean isMember(JsonObject group, long userId) {
        for (JsonElement m : group.getAsJsonArray("userList")) {
            if (m.getAsJsonObject().get("userId").getAsLong() == userId) {
                return true;
            }
        }
        return false;
    }

    private static void addNormalUser(JsonObject group, JsonObject user) {
        if (isMember(group, user.get("userId").getAsLong())) {
            return;
        }
        JsonObject m = member(user.get("userId").getAsLong(), nameOf(user), "NORMAL");
        group.getAsJsonArray("userList").add(m);
        group.getAsJsonArray("normalUserList").add(m);
        group.addProperty("participantsNum", group.getAsJsonArray("userList").size());
    }

    /** The companions a request names (companionUserIds), none if it names none. */
    private static JsonArray companionIds(JsonObject body) {
        return body.has("companionUserIds") && body.get("companionUserIds").isJsonArray()
                ? body.getAsJsonArray("companionUserIds") : new JsonArray();
    }

    /** Adds a companion with their figure, and their step with the user who brings them in. */
    private static void addCompanion(JsonObject group, long userId, long companionUserId) {
        if (isMember(group, companionUserId)) {
            return;
        }
        JsonObject known = LocationApiStub.COMPANIONS.get(companionUserId);
        JsonObject m = member(companionUserId, known != null ? nameOf(known) : "Companion " + companionUserId, "COMPANION");
        JsonObject figure = new JsonObject();
        figure.add("avatar", known != null ? known.get("avatar") : null);
        figure.add("body", known != null ? known.get("body") : null);
        m.add("figure", figure);
        JsonObject relation = RelationApiStub.RELATIONS.getOrDefault(userId, Map.of()).get(companionUserId);
        m.addProperty("currentStepName", relation != null ? relation.get("currentStep").getAsString() : "unknown");
        group.getAsJsonArray("userList").add(m);
        group.getAsJsonArray("companionUserList").add(m);
        group.addProperty("participantsNum", group.getAsJsonArray("userList").size());
    }

    private static void removeUser(JsonObject group, long userId) {
        for (String list : new String[]{"userList", "normalUserList", "companionUserList"}) {
            JsonArray members = group.getAsJsonArray(list);
            for (int i = members.size() - 1; i >= 0; i--) {
                if (members.get(i).getAsJsonObject().get("userId").getAsLong() == userId) {
                    members.remove(i);
                }
            }
        }
        group.addProperty("participantsNum", group.getAsJsonArray("userList").size());
    }

    private static JsonObject joined(JsonObject group) {
        JsonObject r = new JsonObject();
        r.addProperty("result", true);
        r.addProperty("code", 0);
        r.add("locationId", group.get("locationId"));
        r.add("userLocationId", group.get("userLocationId"));
        r.add("locationType", group.get("locationType"));
        return r;
    }

    private static long groupIdOf(JsonObject body) {
        return body.get("groupId").getAsLong();
    }

    @Override
    public void register(BackendStub backend) {
        // Starts a group: the user, the companions they picked, the place it is held at.
        backend.route("POST", "/liveGroup/init", request -> {
            JsonObject user = backend.user(request);
            JsonObject body = request.json();
            long groupId = open(user, body.get("locationId"), body.get("userLocationId"));
            JsonObject g = GROUPS.get(groupId);
            g.add("locationType", body.get("locationType"));
            // the link a member shares, with what the app's chat/invite link handler reads
            Long locationId = body.has("locationId") && !body.get("locationId").isJsonNull() ? Long.valueOf(body.get("locationId").getAsLong())
                    : body.has("userLocationId") && !body.get("userLocationId").isJsonNull() ? LocationApiStub.USER_LOCATIONS.get(body.get("userLocationId").getAsLong()) : null;
            g.addProperty("shareUrl", "enjoy://chat/invite?groupType=live_group&groupId=" + groupId + "&locationId=" + locationId
                    + "&locationType=" + (body.has("locationType") && !body.get("locationType").isJsonNull() ? body.get("locationType").getAsString() : "")
                    + "&senderUserId=" + user.get("userId").getAsLong());
            JsonArray companions = companionIds(body);
            for (JsonElement id : companions) {
                addCompanion(g, user.get("userId").getAsLong(), id.getAsLong());
            }
            JsonObject resp = new JsonObject();
            resp.addProperty("groupId", groupId);
            resp.addProperty("isStart", true);
            resp.add("companionUserIds", companions);
            resp.add("userInteractivityId", g.get("userInteractivityId"));
            resp.add("interactivityType", body.get("interactivityType"));
            return resp;
        });
        backend.route("GET", "/liveGroup/list", request -> {
            long userId = request.requireUser();
            JsonArray out = new JsonArray();
            for (JsonObject g : GROUPS.values()) {
                if (isMember(g, userId) && !"END".equals(g.get("status").getAsString())) {
                    out.add(g);
                }
            }
            return out;
        });
        backend.route("POST", "/liveGroup/userJoin2", request -> {
            JsonObject g = group(groupIdOf(request.json()));
            if ("END".equals(g.get("status").getAsString())) {
                JsonObject r = new JsonObject();
                r.addProperty("result", false);
                r.addProperty("errorMsg", "the live group has ended");
                return r;
            }
            addNormalUser(g, backend.user(request));
            return joined(g);
        });
        backend.route("POST", "/liveGroup/forceUserJoin", request -> {
            JsonObject body = request.json();
            JsonObject g = group(groupIdOf(body));
            addNormalUser(g, backend.user(request));
            return joined(g);
        });
        // Joins by a shared invite: the group id is in the share link the group handed out.
        backend.route("POST", "/liveGroup/userJoin", request -> {
            JsonObject body = request.json();
            String share = body.has("shareContent") && !body.get("shareContent").isJsonNull() ? body.get("shareContent").getAsString() : "";
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("groupId=(\\d+)").matcher(share);
            if (!m.find()) {
                throw new BackendStub.ApiError(400, "the group link expired");
            }
            JsonObject g = group(Long.parseLong(m.group(1)));
            addNormalUser(g, backend.user(request));
            return joined(g);
        });
        backend.route("POST", "/liveGroup/userLeave", request -> {
            long userId = request.requireUser();
            for (JsonObject g : GROUPS.values()) {
                removeUser(g, userId);
            }
            return true;
        });
        backend.route("POST", "/liveGroup/groupExpire", request -> {
            request.requireUser();
            JsonObject g = GROUPS.get(groupIdOf(request.json()));
            if (g == null) {
                return false;
            }
            g.addProperty("status", "END");
            return true;
        });
        // Invitations of companions into the group the user is waiting in.
        backend.route("POST", "/liveGroup/inviteCompanion", request -> waitingGroup(request) != null);
        backend.route("POST", "/liveGroup/cancelInvite", request -> {
            JsonObject body = request.json();
            JsonObject g = waitingGroup(request);
            if (g != null && body.has("companionUserId") && !body.get("companionUserId").isJsonNull()) {
                removeUser(g, body.get("companionUserId").getAsLong());
            }
            return g != null;
        });
        // The companions picked while the group waits come into it.
        backend.route("POST", "/liveGroup/refreshWait", request -> {
            JsonObject g = waitingGroup(request);
            if (g != null) {
                for (JsonElement id : companionIds(request.json())) {
                    addCompanion(g, request.requireUser(), id.getAsLong());
                }
            }
            return g != null;
        });
        backend.route("POST", "/liveGroup/normalUserInHeartbeat", request -> request.requireUser() > 0);
        backend.route("POST", "/liveGroup/normalUserInHeartbeat2", request -> request.requireUser() > 0);
        backend.route("POST", "/liveGroup/updateChatBackDrop", request -> request.requireUser() > 0);
    }

    /** The group of the request's userInteractivityId that the user is in, or null. */
    private static JsonObject waitingGroup(BackendStub.Request request) {
        long userId = request.requireUser();
        JsonObject body = request.json();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject g : GROUPS.values()) {
            if (isMember(g, userId)) {
                if (body.has("userInteractivityId") && !body.get("userInteractivityId").isJsonNull()
                        && g.get("userInteractivityId").getAsLong() == body.get("userInteractivityId").getAsLong()) {
                    return g;
                }
                mine.add(g);
            }
        }
        return mine.isEmpty() ? null : mine.get(mine.size() - 1);
    }
}
