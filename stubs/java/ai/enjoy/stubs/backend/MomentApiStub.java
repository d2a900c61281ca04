package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for MomentApiService, the companions' outfits: each companion's outfits (made
 * by users in the Flutter outfit creator, so none on a fresh server), and whether the user may
 * put one on.
 */
public class MomentApiStub implements ApiStub {

    /** companion id -> outfits in OutfitItemVO's fields. */
    public static final Map<Long, List<JsonObject>> OUTFITS = new ConcurrentHashMap<>();
    /** Other users' outfits a user without a subscription may put on. */
    static final int FREE_OTHER_OUTFITS = 3;
    /** user id -> other users' outfits they have put on (InteractivityApiStub counts them). */
    public static final Map<Long, Integer> OTHER_OUTFITS_USED = new ConcurrentHashMap<>();

    private static JsonObject page(Long companionId, boolean onlyMine, long userId) {
        JsonArray list = new JsonArray();
        for (JsonObject o : OUTFITS.getOrDefault(companionId, List.of())) {
            if (!onlyMine || o.get("createUserId").getAsLong() == userId) {
                list.add(o);
            }
        }
        JsonObject p = new JsonObject();
        p.add("list", list);
        p.addProperty("hasMore", false);
        return p;
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/moment/listOutfits2", request -> page(request.queryLong("companionUserId", 0),
                "true".equals(request.query("createdByMe")), request.requireUser()));
        backend.route("GET", "/moment/listFavorOutfits", request -> page(request.queryLong("companionUserId", 0), true, request.requireUser()));
        // The user's own outfits may always be worn, other users' ones a few times without a
        // subscription (then the quota is spent); an unknown one fails as the backend's check does.
        backend.route("GET", "/moment/validateUseOutfit", request -> {
            long userId = request.requireUser();
            long outfitId = request.queryLong("outfitId", 0);
            JsonObject r = new JsonObject();
            JsonObject outfit = OUTFITS.values().stream().flatMap(List::stream)
                    .filter(o -> o.get("outfitId").getAsLong() == outfitId).findFirst().orElse(null);
            if (outfit == null) {
                r.addProperty("errorType", "NOT_EXIST");
                r.addProperty("availableCount", 0);
            } else if (outfit.get("createUserId").getAsLong() == userId) {
                r.addProperty("userIsCreator", true);
            } else {
                int left = RightsApiStub.subscribed(userId) ? Integer.MAX_VALUE : FREE_OTHER_OUTFITS - OTHER_OUTFITS_USED.getOrDefault(userId, 0);
                r.addProperty("availableCount", Math.max(left, 0));
                if (left <= 0) {
                    r.addProperty("errorType", "quote");
                }
            }
            return r;
        });
    }
}
