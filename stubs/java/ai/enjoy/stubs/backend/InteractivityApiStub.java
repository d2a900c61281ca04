/*
 * Serves chat, interaction and visit routes from in-memory maps, with no persistence and no real
 * text or voice generation. Messages are kept per conversation key, either the group or the
 * pairing of user and companion. Replies, topics and options are built from the last words
 * written. Interactions take hearts, and captured moments take coins, from RightsApiStub's
 * quantities. Invited visits wait in a per-user list until they are accepted or rejected. Some
 * routes only return a fixed value and change no state: finishV2 returns an empty object,
 * mysteryBox/receive returns null and updateGroupTyping returns true.
 */
package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Backend stand-in for InteractivityApiService: each user's conversations with companions and
 * groups (sessions and history in memory), the companion's replies made from what the user wrote,
 * reply suggestions made from the last message, interactions that spend the user's hearts, and
 * their finishing; and visits: companions the user invites to a place, waiting at the door until
 * let in or turned away.
 */
public class InteractivityApiStub implements ApiStub {

    /** Hearts an interaction costs unless it is a free try. */
    static final int INTERACTIVITY_HEART_COST = 1;
    static final int NOT_ENOUGH_HEARTS = 500012;
    static final int STORY_IN_PROGRESS = 100056;
    /** How long a companion's answer stays open to a redo. */
    static final int REFRESH_WINDOW_MS = 60_000;

    /** conversation key (user and companion, or group) -> messages as ConversationRespVO. */
    static final Map<String, List<JsonObject>> CONVERSATIONS = new ConcurrentHashMap<>();
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    static final AtomicLong NEXT_ID = new AtomicLong(1);
    private final AtomicLong nextInteractivityId = new AtomicLong(1);
    static final int CAPTURE_MOMENT_COINS = 350;
    static final int CAPTURE_MOMENT_ROUNDS = 3;
    /** user id -> companions the user ghosted. */
    static final Map<Long, java.util.Set<Long>> GHOSTED = new ConcurrentHashMap<>();
    /** Users who have had their free captured moment. */
    static final java.util.Set<Long> CAPTURED = ConcurrentHashMap.newKeySet();

    static final String MEDIA_HOST = "https://static.media-host.example/";
    /** Voices a user without the voice right may have made (SystemApiStub's voiceTrialCount). */
    static final int VOICE_TRIAL_COUNT = 3;
    /** user id -> voices made for them by /interactivity/tts. */
    public static final Map<Long, Integer> VOICES_MADE = new ConcurrentHashMap<>();
    static final float WORD_SECONDS = 0.4f;
    private static final int SAMPLE_RATE = 8000;

    private static int wordCount(String text) {
        String t = text.trim();
        return t.isEmpty() ? 0 : t.split("\\s+").length;
    }

    /** A 16-bit mono WAV: for each word a tone whose pitch follows the word's length, then a pause. */
    public static byte[] speech(String text) {
        String[] words = text.trim().isEmpty() ? new String[0] : text.trim().split("\\s+");
        int perWord = (int) (SAMPLE_RATE * WORD_SECONDS);
        int samples = Math.max(SAMPLE_RATE, words.length * perWord);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            int w = i / perWord;
            boolean voiced = w < words.length && i % perWord < perWord * 3 / 4;
            double hz = voiced ? 180 + 20 * Math.min(words[w].length(), 12) : 0;
            b.putShort((short) (voiced ? 8000 * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) : 0));
        }
        return b.array();
    }

    static String key(long userId, JsonObject body) {
        return has(body, "groupId") ? "g" + body.get("groupId").getAsLong()
                : "u" + userId + ":c" + body.get("companionUserId").getAsLong();
    }

    static boolean has(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull();
    }

    static List<JsonObject> conversation(String key) {
        return CONVERSATIONS.computeIfAbsent(key, k -> new ArrayList<>());
    }

    static String session(String key) {
        return SESSIONS.computeIfAbsent(key, k -> UUID.randomUUID().toString());
    }

    /** A stored message in the fields of ConversationRespVO. */
    static JsonObject message(String key, String role, String type, String content, long senderId, Long companionUserId, Long groupId) {
        JsonObject m = new JsonObject();
        m.addProperty("id", NEXT_ID.getAndIncrement());
        m.addProperty("role", role);
        m.addProperty("type", type);
        m.addProperty("content", content);
        m.addProperty("contentIndex", 0);
        m.addProperty("userId", senderId);
        // in a group the companion who speaks is the message's companion
        m.addProperty("companionUserId", companionUserId == null && "ASSISTANT".equals(role) ? Long.valueOf(senderId) : companionUserId);
        m.addProperty("groupId", groupId);
        m.addProperty("sessionId", session(key));
        m.addProperty("addTime", System.currentTimeMillis());
        List<JsonObject> list = conversation(key);
        synchronized (list) {
            list.add(m);
        }
        return m;
    }

    /** The companion's answer, made from the user's words: it picks up their last word and asks on. */
    static String replyTo(String content) {
        String text = content == null ? "" : content.trim();
        if (text.isEmpty()) {
            return "...";
        }
        String[] words = text.replaceAll("[^\\p{L}\\p{N}' ]", " ").trim().split("\\s+");
        String last = words.length == 0 || words[words.length - 1].isEmpty() ? text : words[words.length - 1];
        return text.endsWith("?")
                ? "You ask \"" + text + "\" - what do you think about " + last + "?"
                : "\"" + text + "\"? Tell me more about " + last + ".";
    }

    /** Who answers: the companion addressed, else in a group its first companion. */
    static long speaker(Long companion, Long groupId) {
        if (companion != null) {
            return companion;
        }
        JsonObject g = groupId == null ? null : GroupApiStub.GROUPS.get(groupId);
        if (g != null && g.getAsJsonArray("companionUserList").size() > 0) {
            return g.getAsJsonArray("companionUserList").get(0).getAsJsonObject().get("userId").getAsLong();
        }
        return 0;
    }

    private static Long optLong(JsonObject body, String name) {
        return has(body, name) ? body.get(name).getAsLong() : null;
    }

    private static JsonArray history(String key, long maxId, int pageSize) {
        List<JsonObject> list = conversation(key);
        JsonArray out = new JsonArray();
        synchronized (list) {
            List<JsonObject> page = new ArrayList<>();
            for (int i = list.size() - 1; i >= 0 && page.size() < pageSize; i--) {
                if (maxId <= 0 || list.get(i).get("id").getAsLong() < maxId) {
                    page.add(0, list.get(i));
                }
            }
            page.forEach(out::add);
        }
        return out;
    }

    /**
     * Each CAPTURE_MOMENT_ROUNDS-th line the user writes to a companion, the talk so far (summed up
     * by the reply's id) is offered as a moment to capture, free while the user has captured none.
     */
    static void offerCaptureMoment(BackendStub backend, long userId, String key, long companion, JsonObject reply) {
        int written = 0;
        List<JsonObject> list = conversation(key);
        synchronized (list) {
            for (JsonObject m : list) {
                written += "USER".equals(m.get("role").getAsString()) && "text_message".equals(m.get("type").getAsString()) ? 1 : 0;
            }
        }
        if (written % CAPTURE_MOMENT_ROUNDS != 0) {
            return;
        }
        JsonObject moment = new JsonObject();
        moment.addProperty("isSingleChat", true);
        moment.add("summaryId", reply.get("id"));
        moment.addProperty("free", !CAPTURED.contains(userId));
        JsonObject offer = new JsonObject();
        offer.addProperty("interactivityType", "capture_moment");
        offer.addProperty("chatRole", "SYSTEM");
        offer.addProperty("companionUserId", companion);
        offer.add("customParams", moment);
        JsonObject notification = new JsonObject();
        notification.addProperty("notificationType", "INTERACTIVITY_INFORM");
        notification.add("params", offer);
        backend.notifyUser(userId, notification);
    }

    /** Conversations (user and companion) in which raising a child has been offered since the chat opened. */
    static final java.util.Set<String> COPARENT_ASKED = ConcurrentHashMap.newKeySet();

    /** Whether the user's romance with the companion has reached marriage, which raising a child (coparenting) follows. */
    static boolean married(long userId, long companion) {
        JsonObject relation = RelationApiStub.RELATIONS.getOrDefault(userId, Map.of()).get(companion);
        return relation != null && "marriage".equalsIgnoreCase(relation.get("currentStep").getAsString());
    }

    /** With a married companion the chat offers, once each time it opens, to raise a child: single parent or together. */
    static void askToCoparent(BackendStub backend, long userId, String key, long companion) {
        if (!married(userId, companion) || !COPARENT_ASKED.add(key)) {
            return;
        }
        JsonObject ask = new JsonObject();
        ask.addProperty("interactivityType", "coparent");
        ask.addProperty("chatRole", "SYSTEM");
        ask.addProperty("companionUserId", companion);
        JsonObject notification = new JsonObject();
        notification.addProperty("notificationType", "INTERACTIVITY_INFORM");
        notification.add("params", ask);
        backend.notifyUser(userId, notification);
    }

    /**
     * The captured moment, made a while after the capture (no scene is drawn here: the picture is a
     * plain square in a colour drawn from the talk it sums up): kept in the talk as the companion's
     * image and sent to the open chat as INTERACTIVITY_MESSAGES.
     */
    static void makeMoment(BackendStub backend, long userId, JsonObject body) {
        long companion = body.getAsJsonArray("companionUserIds").get(0).getAsLong();
        Long group = optLong(body, "groupId");
        String key = group != null ? "g" + group : "u" + userId + ":c" + companion;
        JsonElement summaryId = has(body, "customParams") ? body.getAsJsonObject("customParams").get("summaryId") : null;
        JsonObject summary = find(key, summaryId == null || summaryId.isJsonNull() ? null : summaryId.getAsLong());
        String words = summary == null ? lastContent(key) : summary.get("content").getAsString();
        java.util.concurrent.CompletableFuture.delayedExecutor(1, java.util.concurrent.TimeUnit.SECONDS).execute(() -> {
            String path = "moment/" + userId + "-" + NEXT_ID.get() + ".png";
            byte[] file = ResourceApiStub.solid(words, 64, 64);
            backend.route("GET", "/" + path, get -> file);
            JsonObject moment = message(key, "ASSISTANT", "interactivity", words, companion, companion, group);
            moment.addProperty("interactivityType", "capture_moment");
            moment.addProperty("filePath", path);
            moment.addProperty("fileUrl", MEDIA_HOST + path);
            JsonArray messages = new JsonArray();
            messages.add(moment);
            JsonObject params = new JsonObject();
            params.add("messages", messages);
            JsonObject notification = new JsonObject();
            notification.addProperty("notificationType", "INTERACTIVITY_MESSAGES");
            notification.add("params", params);
            backend.notifyUser(userId, notification);
        });
    }

    /** Spends hearts for an interaction that isn't free, failing as the backend does when short. */
    static void spendHearts(long userId, boolean freeTry, int cost) {
        if (freeTry) {
            return;
        }
        Map<String, Integer> q = RightsApiStub.quantities(userId);
        synchronized (q) {
            if (q.getOrDefault("LOVE", 0) < cost) {
                throw new BackendStub.ApiError(NOT_ENOUGH_HEARTS, "not enough hearts");
            }
            q.merge("LOVE", -cost, Integer::sum);
        }
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/interactivity/initConversation2", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            String key = key(userId, body);
            Long companion = optLong(body, "companionUserId");
            if (companion != null && StoryApiStub.inProgress(userId, companion) != null) {
                throw new BackendStub.ApiError(STORY_IN_PROGRESS, "a story with this companion is in progress");
            }
            JsonObject resp = new JsonObject();
            boolean newSession = !SESSIONS.containsKey(key);
            COPARENT_ASKED.remove(key);
            resp.addProperty("companionUserId", companion);
            resp.addProperty("sessionId", session(key));
            resp.addProperty("newSession", newSession);
            resp.addProperty("startExchange", true);
            JsonArray replies = new JsonArray();
            if (has(body, "initMessage")) {
                String init = body.get("initMessage").getAsString();
                message(key, "USER", "text_message", init, userId, companion, optLong(body, "groupId"));
                JsonObject reply = message(key, "ASSISTANT", "text_message", replyTo(init), speaker(companion, optLong(body, "groupId")), companion, optLong(body, "groupId"));
                replies.add(reply.get("content"));
            }
            resp.add("replies", replies);
            JsonArray history = history(key, 0, 20);
            resp.add("history", history);
            resp.addProperty("maxConversationId", history.size() == 0 ? 0 : history.get(history.size() - 1).getAsJsonObject().get("id").getAsLong());
            return resp;
        });
        backend.route("POST", "/interactivity/submitConversation", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            String key = key(userId, body);
            Long companion = optLong(body, "companionUserId");
            Long group = optLong(body, "groupId");
            String content = has(body, "content") ? body.get("content").getAsString() : "";
            boolean voice = has(body, "type") && "voice".equals(body.get("type").getAsString());
            JsonObject reply;
            if (content.isEmpty() && !voice) {
                // an autopilot round: the next line, by the user (isSelf) or the other side, follows the last one
                boolean self = has(body, "isSelf") && body.get("isSelf").getAsBoolean();
                String next = replyTo(lastContent(key));
                reply = self ? message(key, "USER", "text_message", next, userId, companion, group)
                        : message(key, "ASSISTANT", "text_message", next, speaker(companion, group), companion, group);
            } else {
                JsonObject sent = message(key, "USER", voice ? "voice" : "text_message", content, userId, companion, group);
                // a voice message keeps its recording and gets a voice answer, whose sound /interactivity/tts makes when played
                if (voice) {
                    sent.add("filePath", body.get("filePath"));
                    sent.addProperty("fileUrl", MEDIA_HOST + body.get("filePath").getAsString());
                    sent.add("fileDuration", body.get("fileDuration"));
                }
                reply = message(key, "ASSISTANT", voice ? "voice" : "text_message", replyTo(content), speaker(companion, group), companion, group);
                reply.addProperty("userSubmitId", sent.get("id").getAsLong());
                // the user may have the answer redone while it is still unanswered
                reply.addProperty("useNoResponse", true);
                reply.addProperty("nonActiveMilliseconds", REFRESH_WINDOW_MS);
                if (companion != null && group == null) {
                    offerCaptureMoment(backend, userId, key, companion, reply);
                    askToCoparent(backend, userId, key, companion);
                }
            }
            if (has(body, "isPaid") && body.get("isPaid").getAsBoolean()) {
                // a paid autopilot reply spends one of the rounds bought
                int left = UserSocialApiStub.AUTOPILOT_ROUNDS.merge(userId, -1, (a, b) -> Math.max(0, a + b));
                reply.addProperty("autopilotBalance", left);
            }
            JsonArray out = new JsonArray();
            out.add(reply);
            return out;
        });
        backend.route("POST", "/interactivity/submitAction", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            String key = key(userId, body);
            Long companion = optLong(body, "companionUserId");
            String action = has(body, "customAction") ? body.get("customAction").getAsString() : "";
            // an action costs a heart, as the app's action cost says
            spendHearts(userId, false, INTERACTIVITY_HEART_COST);
            JsonObject sent = message(key, "USER", "text_message", action, userId, companion, optLong(body, "groupId"));
            JsonArray tags = new JsonArray();
            tags.add("Action");
            sent.add("bizTags", tags);
            JsonObject reply = message(key, "ASSISTANT", "text_message", replyTo(action), speaker(companion, optLong(body, "groupId")), companion, optLong(body, "groupId"));
            reply.addProperty("userSubmitId", sent.get("id").getAsLong());
            // the companion answers an action with one of its own
            reply.add("bizTags", tags);
            JsonArray out = new JsonArray();
            out.add(reply);
            return out;
        });
        backend.route("GET", "/interactivity/listHistory", request -> {
            long userId = request.requireUser();
            String key = "u" + userId + ":c" + request.queryLong("companionUserId", 0);
            return history(key, request.queryLong("maxConversationId", 0), (int) request.queryLong("pageSize", 20));
        });
        backend.route("GET", "/interactivity/listGroupHistory", request -> {
            request.requireUser();
            long groupId = request.queryLong("groupId", 0);
            JsonObject resp = new JsonObject();
            resp.addProperty("groupId", groupId);
            resp.add("conversations", history("g" + groupId, request.queryLong("maxConversationId", 0), (int) request.queryLong("pageSize", 20)));
            resp.add("users", new JsonArray());
            return resp;
        });
        // Suggestions continue from the conversation's last message.
        backend.route("POST", "/interactivity/suggestTopic2", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            String key = key(userId, body);
            JsonObject topic = message(key, "ASSISTANT", "text_message", "Shall we talk more about " + lastWord(key) + "?",
                    speaker(optLong(body, "companionUserId"), optLong(body, "groupId")), optLong(body, "companionUserId"), optLong(body, "groupId"));
            topic.addProperty("topic", true);
            JsonArray out = new JsonArray();
            out.add(topic);
            return out;
        });
        backend.route("POST", "/interactivity/suggestOptions", request -> {
            long userId = request.requireUser();
            String last = lastWord(key(userId, request.json()));
            JsonArray options = new JsonArray();
            options.add("Why " + last + "?");
            options.add("I like " + last + " too");
            options.add("Let's talk about something else than " + last);
            JsonObject resp = new JsonObject();
            resp.add("options", options);
            return resp;
        });
        backend.route("POST", "/interactivity/oneMoreAction", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            spendHearts(userId, false, INTERACTIVITY_HEART_COST);
            String key = key(userId, body);
            Long companion = optLong(body, "companionUserId");
            JsonObject action = message(key, "ASSISTANT", "text_message", "(turns to you about " + lastWord(key) + ")",
                    speaker(companion, optLong(body, "groupId")), companion, optLong(body, "groupId"));
            JsonArray tags = new JsonArray();
            tags.add("addMoreLineAction");
            action.add("bizTags", tags);
            JsonArray out = new JsonArray();
            out.add(action);
            return out;
        });
        backend.route("POST", "/interactivity/suggestRefreshConversation", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            JsonObject resp = new JsonObject();
            JsonObject target = find(key(userId, body), optLong(body, "conversationId"));
            resp.addProperty("content", target == null ? "" : replyTo(target.get("content").getAsString()));
            return resp;
        });
        backend.route("POST", "/interactivity/submitRefreshConversation", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            String key = key(userId, body);
            JsonObject target = find(key, optLong(body, "conversationId"));
            JsonObject resp = new JsonObject();
            JsonArray list = new JsonArray();
            if (target != null && has(body, "content")) {
                target.addProperty("content", body.get("content").getAsString());
                list.add(target);
            } else {
                resp.addProperty("rejectionReason", "no such message");
            }
            resp.add("conversationList", list);
            return resp;
        });
        backend.route("POST", "/interactivity/setConversationScene", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            String key = key(userId, body);
            if (body.has("removedConversationIds") && body.get("removedConversationIds").isJsonArray()) {
                List<JsonObject> list = conversation(key);
                synchronized (list) {
                    for (JsonElement id : body.getAsJsonArray("removedConversationIds")) {
                        list.removeIf(m -> m.get("id").getAsLong() == id.getAsLong());
                    }
                }
            }
            String scene = has(body, "customOpening") ? body.get("customOpening").getAsString()
                    : has(body, "scene") ? body.get("scene").getAsString() : "";
            Long companion = optLong(body, "companionUserId");
            JsonObject narration = message(key, "SYSTEM", "text_message", scene, userId, companion, optLong(body, "groupId"));
            // the scene's opening, which a reopened chat shows again
            narration.addProperty("locationOpening", true);
            JsonObject opening = message(key, "ASSISTANT", "text_message", replyTo(scene), speaker(companion, optLong(body, "groupId")), companion, optLong(body, "groupId"));
            JsonArray out = new JsonArray();
            out.add(narration);
            out.add(opening);
            return out;
        });
        // Text to speech: a tone a word (no voice is synthesized here), served from the media host.
        backend.route("POST", "/interactivity/tts", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            JsonObject file = new JsonObject();
            // a user without the voice right (no subscription here) has the trial's voices, then the limit
            if (VOICES_MADE.merge(userId, 1, Integer::sum) > VOICE_TRIAL_COUNT) {
                VOICES_MADE.merge(userId, -1, Integer::sum);
                file.addProperty("isReachedVoiceLimit", true);
                return file;
            }
            String content = has(body, "content") ? body.get("content").getAsString() : "";
            String path = "tts/" + body.get("id").getAsLong() + "-" + (has(body, "contentIndex") ? body.get("contentIndex").getAsInt() : 0) + ".wav";
            byte[] wav = speech(content);
            backend.route("GET", "/" + path, get -> wav);
            file.addProperty("indexNum", has(body, "contentIndex") ? body.get("contentIndex").getAsInt() : 0);
            file.addProperty("filePath", path);
            file.addProperty("fileUrl", MEDIA_HOST + path);
            file.addProperty("fileDuration", Math.max(1, Math.round(wordCount(content) * WORD_SECONDS)));
            file.addProperty("isReachedVoiceLimit", false);
            return file;
        });
        // What the user can do with a companion: the everyday interactions, each a heart.
        backend.route("GET", "/interactivity/list", request -> {
            return available(request.requireUser(), request.queryLong("companionUserId", 0));
        });
        backend.route("POST", "/interactivity/batchList", request -> {
            long userId = request.requireUser();
            JsonArray out = new JsonArray();
            JsonObject body = request.json();
            if (body.has("companionUserIds") && body.get("companionUserIds").isJsonArray()) {
                for (JsonElement id : body.getAsJsonArray("companionUserIds")) {
                    out.add(available(userId, id.getAsLong()));
                }
            }
            return out;
        });
        // Interactions: starting one spends hearts (unless it is a free try), finishing records it.
        backend.route("POST", "/interactivity/payAndStart", request -> startInteractivity(request, false));
        backend.route("POST", "/interactivity/payAndFinish", request -> startInteractivity(request, true));
        backend.route("POST", "/interactivity/payAndStartSocial", request -> startInteractivity(request, false));
        backend.route("POST", "/interactivity/payAndFinishSocial", request -> startInteractivity(request, true));
        backend.route("POST", "/interactivity/finish", request -> {
            request.requireUser();
            return has(request.json(), "userInteractivityId");
        });
        backend.route("POST", "/interactivity/finishV2", request -> {
            request.requireUser();
            return new JsonObject();
        });
        backend.route("POST", "/mysteryBox/receive", request -> {
            request.requireUser();
            return null;
        });
        backend.route("POST", "/interactivity/updateGroupTyping", request -> {
            request.requireUser();
            return true;
        });
        visitRoutes(backend);
    }

    /** user id -> visits the user invited and that have not been answered, oldest first, as NotificationDTO. */
    static final Map<Long, List<JsonObject>> VISITORS = new ConcurrentHashMap<>();

    static List<JsonObject> visitors(long userId) {
        return VISITORS.computeIfAbsent(userId, id -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    /** The companion of a relation, in CompanionBasicInfoVO's fields. */
    private static JsonObject companionInfo(long companionUserId) {
        JsonObject c = LocationApiStub.companion(companionUserId);
        JsonObject info = new JsonObject();
        info.addProperty("userId", companionUserId);
        info.addProperty("userType", "COMPANION");
        for (String field : new String[]{"avatar", "givenName", "age", "gender"}) {
            info.add(field, c.get(field));
        }
        return info;
    }

    /**
     * Visits: the user invites a companion they have a relation with to their place; the companion
     * then waits at the door as a VISIT_HOME notification until the user lets them in or turns them
     * away. The invite list is those relations, not broken up, favourites first.
     */
    private static void visitRoutes(BackendStub backend) {
        backend.route("GET", "/interactivity/listInvitableCompanion", request -> {
            long userId = request.requireUser();
            int pageNo = (int) request.queryLong("pageNo", 1);
            int pageSize = (int) request.queryLong("pageSize", 20);
            List<JsonObject> all = new ArrayList<>();
            RelationApiStub.RELATIONS.getOrDefault(userId, Map.of()).forEach((companionUserId, relation) -> {
                if (relation.has("breakUp") && relation.get("breakUp").getAsBoolean()) {
                    return;
                }
                JsonObject item = new JsonObject();
                item.add("companion", companionInfo(companionUserId));
                item.add("relation", relation.deepCopy());
                item.addProperty("isFavor", UserItemsApiStub.FAVORS.getOrDefault(userId, java.util.Set.of()).contains(companionUserId));
                all.add(item);
            });
            all.sort((a, b) -> Boolean.compare(b.get("isFavor").getAsBoolean(), a.get("isFavor").getAsBoolean()));
            JsonArray page = new JsonArray();
            for (int i = (pageNo - 1) * pageSize; i >= 0 && i < Math.min(all.size(), pageNo * pageSize); i++) {
                page.add(all.get(i));
            }
            return page;
        });
        backend.route("POST", "/interactivity/inviteVisitV2", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            long relationId = body.get("relationId").getAsLong();
            Long companionUserId = null;
            for (Map.Entry<Long, JsonObject> e : RelationApiStub.RELATIONS.getOrDefault(userId, Map.of()).entrySet()) {
                if (e.getValue().get("relationId").getAsLong() == relationId) {
                    companionUserId = e.getKey();
                }
            }
            if (companionUserId == null) {
                throw new BackendStub.ApiError(404, "no such relation: " + relationId);
            }
            JsonObject companion = companionInfo(companionUserId);
            String name = companion.get("givenName").getAsString();
            JsonObject params = new JsonObject();
            params.addProperty("relationId", relationId);
            params.addProperty("eventType", "VISIT_HOME");
            params.add("sender", companion);
            params.addProperty("title", name + " is here");
            params.addProperty("subTitle", name + " came to visit you.");
            params.add("imageUrl", companion.get("avatar"));
            params.add("userLocationId", body.get("userLocationId"));
            params.addProperty("dueTime", System.currentTimeMillis() + 10 * 60_000);
            JsonObject visit = new JsonObject();
            visit.addProperty("notificationId", NEXT_ID.getAndIncrement());
            visit.addProperty("notificationType", "VISIT_HOME");
            visit.add("params", params);
            visitors(userId).add(visit);
            JsonObject resp = new JsonObject();
            resp.addProperty("inviteResult", true);
            resp.addProperty("popTitle", "Invitation sent");
            resp.addProperty("popDescription", name + " is on the way.");
            return resp;
        });
        backend.route("GET", "/interactivity/listVisitor", request -> {
            long userId = request.requireUser();
            String place = request.query("userLocationId");
            JsonArray out = new JsonArray();
            for (JsonObject visit : visitors(userId)) {
                JsonElement at = visit.getAsJsonObject("params").get("userLocationId");
                if (place == null || (at != null && !at.isJsonNull() && place.equals(at.getAsString()))) {
                    out.add(visit);
                }
            }
            return out;
        });
        backend.route("POST", "/interactivity/acceptVisit", request -> {
            long userId = request.requireUser();
            JsonObject visit = answer(userId, request.json());
            long companionUserId = visit.getAsJsonObject("params").getAsJsonObject("sender").get("userId").getAsLong();
            JsonObject companion = LocationApiStub.companion(companionUserId).deepCopy();
            JsonObject relation = RelationApiStub.relation(userId, companionUserId);
            companion.add("step", relation.get("currentStep"));
            companion.add("level", relation.get("currentLevel"));
            companion.add("relationId", relation.get("relationId"));
            return companion;
        });
        backend.route("POST", "/interactivity/rejectVisit", request -> {
            answer(request.requireUser(), request.json());
            return true;
        });
    }

    /** Takes the visit the body names (by notification id, else by companion) off the user's list, or 404. */
    private static JsonObject answer(long userId, JsonObject body) {
        for (JsonObject visit : visitors(userId)) {
            boolean byId = has(body, "notificationId") && visit.get("notificationId").getAsLong() == body.get("notificationId").getAsLong();
            boolean byCompanion = !has(body, "notificationId") && has(body, "companionUserId")
                    && visit.getAsJsonObject("params").getAsJsonObject("sender").get("userId").getAsLong() == body.get("companionUserId").getAsLong();
            if (byId || byCompanion) {
                visitors(userId).remove(visit);
                return visit;
            }
        }
        throw new BackendStub.ApiError(404, "no such visit");
    }

    /** The interactions of the first relation steps (INVITE: to one of the user's places), in UserAvailableInterActivityVO's fields. */
    static final String[] EVERYDAY = {"HUG", "HOLD_HAND", "GO_OUT", "KISS", "PHOTO_ALBUM", "OUTFIT", "INVITE"};
    /** The relation step each of EVERYDAY needs (null: none); below it the interaction is locked and names the step. */
    static final String[] EVERYDAY_NEEDS = {null, null, null, "flirtationship", null, null, null};

    /** The milestone card that moves a relation on from a step where its line forks: on a romance line, on a friendship or rivalry line. */
    static final Map<String, String[]> MILESTONES = Map.of("friend", new String[]{"FIRST_KISS", "LONG_HUG"},
            "rival", new String[]{"FIRST_KISS", "CROSS_LINE"});

    private static JsonObject available(long userId, long companionUserId) {
        JsonObject relation = RelationApiStub.RELATIONS.getOrDefault(userId, Map.of()).get(companionUserId);
        String step = relation == null ? "unknown" : relation.get("currentStep").getAsString();
        JsonObject vo = new JsonObject();
        vo.addProperty("companionUserId", companionUserId);
        if (MILESTONES.containsKey(step)) {
            String line = relation.get("relationLine").getAsString();
            JsonObject card = new JsonObject();
            card.addProperty("interactivityId", EVERYDAY.length + 3);
            card.addProperty("type", MILESTONES.get(step)["FRIENDSHIP".equals(line) || "RIVALRY".equals(line) ? 1 : 0]);
            card.addProperty("name", card.get("type").getAsString().toLowerCase().replace('_', ' '));
            card.addProperty("isIconic", true);
            card.addProperty("freeTry", false);
            JsonArray stage = new JsonArray();
            stage.add(card);
            vo.add("stage", stage);
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < EVERYDAY.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("interactivityId", i + 1);
            item.addProperty("type", EVERYDAY[i]);
            item.addProperty("name", EVERYDAY[i].toLowerCase().replace('_', ' '));
            item.addProperty("costLove", INTERACTIVITY_HEART_COST);
            item.addProperty("freeTry", false);
            item.addProperty("status", "ENABLED");
            boolean locked = EVERYDAY_NEEDS[i] != null && !RelationApiStub.reached(step, EVERYDAY_NEEDS[i]);
            item.addProperty("nextStepNew", locked);
            item.addProperty("nextStep", locked ? EVERYDAY_NEEDS[i] : null);
            list.add(item);
        }

        // the companion's stories (StoryApiStub) are played from the chat
        JsonObject story = new JsonObject();
        story.addProperty("interactivityId", EVERYDAY.length + 2);
        story.addProperty("type", "play_story");
        story.addProperty("name", "story");
        story.addProperty("costLove", 0);
        story.addProperty("status", "ENABLED");
        list.add(story);
        // a marriage may go on to raising a child
        if (married(userId, companionUserId)) {
            JsonObject coparent = new JsonObject();
            coparent.addProperty("interactivityId", EVERYDAY.length + 4);
            coparent.addProperty("type", "coparent");
            coparent.addProperty("name", "coparent");
            coparent.addProperty("costLove", 0);
            coparent.addProperty("status", "ENABLED");
            list.add(coparent);
        }
        vo.add("interactivity", list);
        JsonArray action = new JsonArray();
        JsonObject custom = new JsonObject();
        custom.addProperty("interactivityId", EVERYDAY.length + 1);
        custom.addProperty("type", "ACTION");
        custom.addProperty("name", "action");
        custom.addProperty("executable", true);
        custom.addProperty("costLove", INTERACTIVITY_HEART_COST);
        action.add(custom);
        vo.add("action", action);
        // the shop's shelves (UserItemsApiStub): gifts and treats
        JsonArray store = new JsonArray();
        for (String shelf : new String[]{"GIFT", "FOOD"}) {
            JsonObject s = new JsonObject();
            s.addProperty("type", shelf);
            s.addProperty("name", shelf.toLowerCase());
            store.add(s);
        }
        vo.add("store", store);
        // what the relation allows: ending a romance past acquaintance, and at situationship moving in
        if (RelationApiStub.romanceLevel(step) > 1) {
            JsonArray back = new JsonArray();
            JsonObject breakUp = new JsonObject();
            breakUp.addProperty("type", "break_up");
            breakUp.addProperty("name", "Break up");
            back.add(breakUp);
            vo.add("back", back);
        }
        if ("situationship".equals(step)) {
            JsonArray stage = vo.has("stage") ? vo.getAsJsonArray("stage") : new JsonArray();
            JsonObject moveIn = new JsonObject();
            moveIn.addProperty("interactivityId", 14);
            moveIn.addProperty("type", "move_in");
            moveIn.addProperty("name", "Move in");
            moveIn.addProperty("isIconic", true);
            stage.add(moveIn);
            vo.add("stage", stage);
        }
        return vo;
    }

    private JsonObject startInteractivity(BackendStub.Request request, boolean finished) {
        long userId = request.requireUser();
        JsonObject body = request.json();
        boolean freeTry = has(body, "freeTry") && body.get("freeTry").getAsBoolean();
        String type = has(body, "interactivityType") ? body.get("interactivityType").getAsString() : "ACTION";
        boolean capture = "capture_moment".equalsIgnoreCase(type);
        if (capture || "makeout_capture_moment".equalsIgnoreCase(type)) {
            // a captured moment: the user's first in a chat is free, each later one (and each in a makeout) costs coins
            if (!capture || !CAPTURED.add(userId)) {
                Map<String, Integer> q = RightsApiStub.quantities(userId);
                synchronized (q) {
                    if (q.getOrDefault("GOLD_COIN", 0) < CAPTURE_MOMENT_COINS) {
                        throw new BackendStub.ApiError(RelationApiStub.NOT_ENOUGH_COINS, "not enough coins");
                    }
                    q.merge("GOLD_COIN", -CAPTURE_MOMENT_COINS, Integer::sum);
                }
            }
            if (capture && has(body, "companionUserIds")) {
                makeMoment(BackendStub.start(), userId, body);
            }
        } else {
            spendHearts(userId, freeTry, INTERACTIVITY_HEART_COST);
        }
        if ("use_other_outfit".equalsIgnoreCase(type)) {
            MomentApiStub.OTHER_OUTFITS_USED.merge(userId, 1, Integer::sum);
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("isStart", true);
        resp.addProperty("interactivityType", type);
        resp.addProperty("interactivityName", type.toLowerCase().replace('_', ' '));
        resp.addProperty("userInteractivityId", nextInteractivityId.getAndIncrement());
        // the interaction the user started: the one asked for, else the kind's own id
        resp.addProperty("interactivityId", has(body, "interactivityId") ? body.get("interactivityId").getAsLong() : Math.abs(type.hashCode()));
        resp.add("companionUserId", body.get("companionUserId"));
        resp.add("groupId", body.get("groupId"));
        resp.add("companionUserIds", body.get("companionUserIds"));
        resp.add("chatRole", body.get("chatRole"));
        resp.addProperty("loverCount", RightsApiStub.quantities(userId).getOrDefault("LOVE", 0));
        resp.addProperty("loverCost", !freeTry);
        resp.addProperty("status", finished ? "FINISHED" : "IN_PROGRESS");
        if (finished && (has(body, "companionUserId") || has(body, "groupId"))) {
            Long companion = optLong(body, "companionUserId");
            if ("ghost".equalsIgnoreCase(type) && companion != null) {
                // a ghosted companion no longer comes to the user's places
                GHOSTED.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet()).add(companion);
            }
            JsonObject done = message(key(userId, body), "USER", "interactivity", resp.get("interactivityName").getAsString(), userId, companion, optLong(body, "groupId"));
            done.addProperty("interactivityType", type);
            // a shared image stays in the talk as that image
            if (has(body, "imagePath")) {
                done.add("filePath", body.get("imagePath"));
                done.addProperty("fileUrl", MEDIA_HOST + body.get("imagePath").getAsString());
            }
        }
        return resp;
    }

    private static JsonObject find(String key, Long id) {
        List<JsonObject> list = conversation(key);
        synchronized (list) {
            for (JsonObject m : list) {
                if (id != null && m.get("id").getAsLong() == id) {
                    return m;
                }
            }
        }
        return null;
    }

    private static String lastContent(String key) {
        List<JsonObject> list = conversation(key);
        synchronized (list) {
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonElement c = list.get(i).get("content");
                if (c != null && !c.isJsonNull() && !c.getAsString().isBlank()) {
                    return c.getAsString();
                }
            }
        }
        return "";
    }

    private static String lastWord(String key) {
        List<JsonObject> list = conversation(key);
        synchronized (list) {
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonElement c = list.get(i).get("content");
                if (c != null && !c.isJsonNull() && !c.getAsString().isBlank()) {
                    String[] words = c.getAsString().replaceAll("[^\\p{L}\\p{N}' ]", " ").trim().split("\\s+");
                    return words[words.length - 1];
                }
            }
        }
        return "us";
    }
}
