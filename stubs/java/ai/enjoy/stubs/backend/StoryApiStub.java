/*
 * Builds story templates from the companion id asked for: each template id is (companionId %
 * 100000) * 10 plus an index below TEMPLATES_PER_COMPANION. Templates are served at most three per
 * page, and the cursor returned is the next index. The Ongoing filter keeps only templates whose
 * matching story is in progress. Each user's stories are JSON objects in STORIES. listMyStory
 * returns deep copies of them, while stopStory and inProgress read or change the stored objects.
 */
package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Backend stand-in for StoryApiService: story templates made for the companion a list is asked for
 * (TEMPLATES_PER_COMPANION of them, a page at a time), and each user's stories (storyId,
 * templateId, companionUserId, inProgress) in STORIES, which the story player adds to and
 * stopStory ends.
 */
public class StoryApiStub implements ApiStub {

    static final int TEMPLATES_PER_COMPANION = 6;
    static final String[] CATEGORIES = {"Romance", "Mystery", "Adventure"};

    public static final Map<Long, List<JsonObject>> STORIES = new ConcurrentHashMap<>();

    static List<JsonObject> stories(long userId) {
        return STORIES.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<>());
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/story/listStoryTemplate", request -> {
            long userId = request.requireUser();
            long companionId = request.queryLong("mainCompanionUserId", 0);
            boolean ongoing = "Ongoing".equals(request.query("filterType"));
            int from = (int) request.queryLong("cursor", 0);
            JsonArray list = new JsonArray();
            int index = from;
            for (; index < TEMPLATES_PER_COMPANION && list.size() < 3; index++) {
                int templateId = (int) (companionId % 100000) * 10 + index;
                JsonObject story = find(userId, "templateId", templateId);
                if (ongoing && (story == null || !story.get("inProgress").getAsBoolean())) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("templateId", templateId);
                item.addProperty("category", CATEGORIES[index % CATEGORIES.length]);
                item.addProperty("title", CATEGORIES[index % CATEGORIES.length] + " with companion " + companionId + ", part " + (index + 1));
                item.addProperty("storyType", index % 3 == 2 ? "ADVANCED" : "NORMAL");
                item.addProperty("viewCount", 0);
                if (story != null) {
                    item.add("storyId", story.get("storyId"));
                }
                JsonObject companion = new JsonObject();
                companion.addProperty("userId", companionId);
                item.add("mainCompanion", companion);
                list.add(item);
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("cursor", index);
            page.addProperty("hasMore", index < TEMPLATES_PER_COMPANION);
            return page;
        });
        backend.route("GET", "/story/getUserTemplateRelationship", request -> {
            JsonObject story = find(request.requireUser(), "templateId", request.queryLong("templateId", -1));
            JsonObject relationship = new JsonObject();
            relationship.addProperty("inProgress", story != null && story.get("inProgress").getAsBoolean());
            relationship.add("storyId", story == null ? null : story.get("storyId"));
            return relationship;
        });
        backend.route("GET", "/story/listMyStory", request -> {
            boolean ongoing = "Ongoing".equals(request.query("filterType"));
            JsonArray list = new JsonArray();
            for (JsonObject story : stories(request.requireUser())) {
                if (!ongoing || story.get("inProgress").getAsBoolean()) {
                    list.add(story.deepCopy());
                }
            }
            return list;
        });
        backend.route("POST", "/story/stopStory", request -> {
            long storyId = request.json().get("storyId").getAsLong();
            JsonObject story = find(request.requireUser(), "storyId", storyId);
            if (story == null || !story.get("inProgress").getAsBoolean()) {
                throw new BackendStub.ApiError(404, "no story in progress: " + storyId);
            }
            story.addProperty("inProgress", false);
            return true;
        });
    }

    /** The user's story in progress with the companion, or null: it holds their chat (100056) until stopped. */
    static JsonObject inProgress(Long userId, long companionUserId) {
        for (JsonObject story : userId == null ? List.<JsonObject>of() : stories(userId)) {
            if (story.get("companionUserId").getAsLong() == companionUserId && story.get("inProgress").getAsBoolean()) {
                return story;
            }
        }
        return null;
    }

    private static JsonObject find(long userId, String key, long value) {
        for (JsonObject story : stories(userId)) {
            if (story.get(key).getAsLong() == value) {
                return story;
            }
        }
        return null;
    }
}
