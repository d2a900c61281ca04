/*
 * Serves the relation endpoints from in-memory static maps: RELATIONS holds each user's relation
 * with each companion, made on first lookup at step unknown, and CONNECTIONS holds each user's
 * contacts, which meetToAcquaintance also adds to. LINES and GROWTH build the stage table, where
 * each level spans SCORE_PER_LEVEL points, so level 3 covers 200 to 299. moveTo keeps the step a
 * relation leaves as previousStep, which recovery restores after a breakup. Degrading with
 * store_memory first takes RETAIN_MEMORY_COINS gold coins from RightsApiStub's quantities, or
 * throws an ApiError with code NOT_ENOUGH_COINS when fewer are held.
 */
package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for RelationApiService: the stage table of each relation line (the steps a
 * companion relation climbs) and of a child's growth; each user's connections (the companions and
 * users they have met, in CONNECTIONS) for the float bar and the contacts popup.
 */
public class RelationApiStub implements ApiStub {

    static final String[][] LINES = {
            {"Romance", "ACQUAINTANCE", "FLIRTATIONSHIP", "SITUATIONSHIP", "COHABITATION", "MARRIAGE", "COPARENTING", "FOREVERSHIP"},
            {"ToxicRomance", "ACQUAINTANCE", "TOXIC_ROMANCE", "SITUATIONSHIP", "COHABITATION", "MARRIAGE", "FOREVERSHIP"},
            {"Friendship", "ACQUAINTANCE", "FRIEND", "CONFIDANT", "BESTIE", "ROOMIE", "CHOSEN_FAMILY"},
            {"Rivalry", "ACQUAINTANCE", "RIVAL", "ARCHRIVAL"},
    };
    static final String[] GROWTH = {"NEWBORN", "INFANT", "TODDLER", "KID", "TWEEN", "TEEN", "ADULT"};
    static final int SCORE_PER_LEVEL = 100;

    /**
     * user id -> connected user id -> the connection in UserConnectionInfoVO's fields, plus
     * userType, contactState, lastContactTime and irl (a real user); kept by the stubs where users
     * meet, most recent last.
     */
    public static final Map<Long, Map<Long, JsonObject>> CONNECTIONS = new ConcurrentHashMap<>();

    /** Coins keeping the memories of a relation that ends costs. */
    static final int RETAIN_MEMORY_COINS = 300;
    /** The code the app reads as coins short (ApiErrorHandler.ERROR_500011: the gold-insufficient page). */
    static final int NOT_ENOUGH_COINS = 500011;
    /** user id -> companion id -> how the relation was last degraded (BREAK_UP, BE_FRIEND), until recovered. */

    public static Map<Long, JsonObject> connections(long userId) {
        return CONNECTIONS.computeIfAbsent(userId, id -> new LinkedHashMap<>());
    }

    /** user id -> companion user id -> the relation, in RelationBasicInfoVO's fields. */
    public static final Map<Long, Map<Long, JsonObject>> RELATIONS = new ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicLong NEXT_RELATION_ID = new java.util.concurrent.atomic.AtomicLong(70001);

    /** The user's relation with a companion; strangers start at step unknown, level 0. */
    public static synchronized JsonObject relation(long userId, long companionUserId) {
        return RELATIONS.computeIfAbsent(userId, id -> new LinkedHashMap<>()).computeIfAbsent(companionUserId, id -> {
            JsonObject relation = new JsonObject();
            relation.addProperty("relationId", NEXT_RELATION_ID.getAndIncrement());
            relation.addProperty("currentStep", "unknown");
            relation.addProperty("currentLevel", 0);
            relation.addProperty("currentLevelScore", 0);
            relation.addProperty("breakUp", false);
            relation.addProperty("relationLine", "ROMANCE");
            return relation;
        });
    }

    /** Where a step stands on the romance line: 1 for acquaintance, 0 when it isn't on it. */
    static int romanceLevel(String step) {
        for (int level = 1; level < LINES[0].length; level++) {
            if (LINES[0][level].equalsIgnoreCase(step)) {
                return level;
            }
        }
        return 0;
    }

    /**
     * A relation past acquaintance beyond the companions a user without a subscription may keep
     * (the oldest relations are kept): the app offers the restrict sheet instead of the chat.
     */
    static synchronized boolean restricted(long userId, long companionUserId) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject r : RELATIONS.getOrDefault(userId, Map.of()).values()) {
            String step = r.get("currentStep").getAsString();
            if (!"unknown".equals(step) && !"acquaintance".equals(step) && !r.get("breakUp").getAsBoolean()) {
                kept.add(r);
            }
        }
        kept.sort((a, b) -> Long.compare(a.get("relationId").getAsLong(), b.get("relationId").getAsLong()));
        JsonObject relation = RELATIONS.getOrDefault(userId, Map.of()).get(companionUserId);
        return relation != null && !RightsApiStub.subscribed(userId) && kept.indexOf(relation) >= RightsApiStub.FREE_COMPANIONS;
    }

    /** Whether a relation at step has reached the needed step: it stands on the needed step's line at or after it. */
    static boolean reached(String step, String needed) {
        for (String[] line : LINES) {
            int at = -1;
            for (int i = 1; i < line.length; i++) {
                at = line[i].equalsIgnoreCase(needed) ? i : at;
            }
            for (int i = Math.max(at, 1); at > 0 && i < line.length; i++) {
                if (line[i].equalsIgnoreCase(step)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Moves a relation to a step, keeping the one it left for a later recovery. */
    static void moveTo(JsonObject relation, String step) {
        relation.add("previousStep", relation.get("currentStep"));
        relation.addProperty("currentStep", step);
        relation.addProperty("currentStepName", step);
        relation.addProperty("breakUp", "breakup".equals(step));
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/relation/listStepAllIntimacySetting", request -> {
            request.requireUser();
            JsonObject table = new JsonObject();
            for (String[] line : LINES) {
                JsonArray steps = new JsonArray();
                for (int level = 1; level < line.length; level++) {
                    JsonObject step = step(level);
                    step.addProperty("stepType", line[level].toLowerCase());
                    step.addProperty("relationLine", line[0].equals("ToxicRomance") ? "TOXIC_ROMANCE" : line[0].toUpperCase());
                    steps.add(step);
                }
                table.add(line[0], steps);
            }
            JsonArray growth = new JsonArray();
            for (int level = 1; level <= GROWTH.length; level++) {
                JsonObject step = step(level);
                step.addProperty("growthStage", GROWTH[level - 1]);
                growth.add(step);
            }
            table.add("growthStage", growth);
            return table;
        });
        backend.route("GET", "/relation/userConnectionsCount", request -> connections(request.requireUser()).size());
        backend.route("GET", "/relation/listRecentUserConnections", request -> {
            JsonObject user = backend.user(request);
            JsonObject me = contactInfo(user);
            List<JsonObject> recent = new ArrayList<>(connections(request.requireUser()).values());
            recent.sort((a, b) -> Long.compare(number(b, "lastContactTime"), number(a, "lastContactTime")));
            JsonArray list = new JsonArray();
            for (JsonObject connection : recent) {
                JsonObject item = new JsonObject();
                item.add("contactState", connection.get("contactState"));
                item.add("userInfo", me);
                item.add("companionInfo", contactInfo(connection));
                list.add(item);
            }
            return list;
        });
        backend.route("GET", "/relation/userConnectionsUgcDetail", request -> {
            JsonObject page = new JsonObject();
            JsonArray ugc = page(request, false);
            page.add("ugcInfo", ugc);
            page.add("topScore", new JsonArray());
            page.addProperty("totalNum", count(request.requireUser(), false));
            return page;
        });
        backend.route("GET", "/relation/userConnectionsIrlDetail", request -> {
            JsonObject page = new JsonObject();
            JsonArray liked = new JsonArray();
            JsonArray others = new JsonArray();
            for (com.google.gson.JsonElement e : page(request, true)) {
                JsonObject c = e.getAsJsonObject();
                (c.has("isFavor") && c.get("isFavor").getAsBoolean() ? liked : others).add(c);
            }
            page.add("likedIrlInfo", liked);
            page.add("irlInfo", others);
            page.addProperty("totalNum", count(request.requireUser(), true));
            return page;
        });
        relationRoutes(backend);
        backend.route("POST", "/userSocial/updateContactStatus", request -> {
            JsonObject body = request.json();
            JsonObject connection = connections(request.requireUser()).get(body.get("companionUserId").getAsLong());
            if (connection == null) {
                throw new BackendStub.ApiError(404, "not a contact: " + body.get("companionUserId"));
            }
            connection.add("contactState", body.get("contactState"));
            return true;
        });
    }

    private static void relationRoutes(BackendStub backend) {
        backend.route("POST", "/relation/meetToAcquaintance", request -> {
            long userId = request.requireUser();
            long companion = request.json().get("companionUserId").getAsLong();
            JsonObject c = connections(userId).computeIfAbsent(companion, id -> new JsonObject());
            c.addProperty("userId", companion);
            c.addProperty("currentStepName", "ACQUAINTANCE");
            c.addProperty("lastContactTime", System.currentTimeMillis());
            JsonObject relation = relation(userId, companion);
            if (!"unknown".equals(relation.get("currentStep").getAsString())) {
                return false;
            }
            moveTo(relation, "acquaintance");
            relation.addProperty("currentLevel", 1);
            return true;
        });
        // BE_FRIEND takes a romance back to friendship; BREAK_UP ends it until a recovery; keeping
        // its memories costs coins.
        backend.route("POST", "/relation/degradeStep", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            JsonObject relation = relation(userId, body.get("companionUserId").getAsLong());
            String step = relation.get("currentStep").getAsString();
            if ("unknown".equals(step) || "breakup".equals(step)) {
                throw new BackendStub.ApiError(400, "no relation to degrade: " + step);
            }
            if (body.has("breakUpOptions") && "store_memory".equals(body.get("breakUpOptions").getAsString())) {
                Map<String, Integer> q = RightsApiStub.quantities(userId);
                synchronized (q) {
                    if (q.getOrDefault("GOLD_COIN", 0) < RETAIN_MEMORY_COINS) {
                        throw new BackendStub.ApiError(NOT_ENOUGH_COINS, "not enough coins");
                    }
                    q.merge("GOLD_COIN", -RETAIN_MEMORY_COINS, Integer::sum);
                }
            }
            boolean breakUp = "BREAK_UP".equals(body.has("degradeType") ? body.get("degradeType").getAsString() : "");
            if (body.has("breakUpOptions") && "start_over".equals(body.get("breakUpOptions").getAsString())) {
                // starting over: the companion stays, the relation begins again from acquaintance
                moveTo(relation, "acquaintance");
                relation.addProperty("currentLevel", 1);
                relation.addProperty("relationLine", "ROMANCE");
                return true;
            }
            moveTo(relation, breakUp ? "breakup" : "friend");
            relation.addProperty("relationLine", breakUp ? relation.get("relationLine").getAsString() : "FRIENDSHIP");
            return true;
        });
        backend.route("POST", "/relation/recovery", request -> {
            long relationId = request.json().get("relationId").getAsLong();
            for (JsonObject relation : RELATIONS.getOrDefault(request.requireUser(), new LinkedHashMap<>()).values()) {
                if (relation.get("relationId").getAsLong() == relationId) {
                    if (!relation.get("breakUp").getAsBoolean()) {
                        throw new BackendStub.ApiError(400, "relation " + relationId + " is not broken up");
                    }
                    moveTo(relation, relation.get("previousStep").getAsString());
                    return true;
                }
            }
            throw new BackendStub.ApiError(404, "no relation " + relationId);
        });
    }

    private static JsonObject step(int level) {
        JsonObject step = new JsonObject();
        step.addProperty("level", level);
        step.addProperty("currentLevelScore", (level - 1) * SCORE_PER_LEVEL);
        step.addProperty("nextLevelScore", level * SCORE_PER_LEVEL);
        JsonArray range = new JsonArray();
        range.add((level - 1) * SCORE_PER_LEVEL);
        range.add(level * SCORE_PER_LEVEL - 1);
        step.add("levelRange", range);
        return step;
    }

    private static long number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject contactInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.add("userId", user.get("userId"));
        info.addProperty("fullName", user.has("fullName") ? text(user, "fullName") : text(user, "givenName"));
        info.add("avatarFilePath", user.has("avatar") ? user.get("avatar") : null);
        info.add("userType", user.has("userType") ? user.get("userType") : null);
        info.add("userSocialStatus", user.has("status") ? user.get("status") : null);
        return info;
    }

    private static int count(long userId, boolean irl) {
        int n = 0;
        for (JsonObject c : connections(userId).values()) {
            if ((c.has("irl") && c.get("irl").getAsBoolean()) == irl) {
                n++;
            }
        }
        return n;
    }

    /** One page (pageNo from 1) of the user's UGC or IRL connections, by name. */
    private static JsonArray page(BackendStub.Request request, boolean irl) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : connections(request.requireUser()).values()) {
            if ((c.has("irl") && c.get("irl").getAsBoolean()) == irl) {
                all.add(c);
            }
        }
        all.sort((a, b) -> text(a, "fullName").compareToIgnoreCase(text(b, "fullName")));
        int size = (int) request.queryLong("pageSize", 20);
        int from = ((int) request.queryLong("pageNo", 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(all.size(), from + size); i++) {
            page.add(all.get(i).deepCopy());
        }
        return page;
    }
}
