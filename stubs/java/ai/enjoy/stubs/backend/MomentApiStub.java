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
    static final Map<Long, List<JsonObject>> OUTFITS = new ConcurrentHashMap<>();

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
        // Any outfit of the companion may be worn; an unknown one fails as the backend's check does.
        backend.route("GET", "/moment/validateUseOutfit", request -> {
            request.requireUser();
            long outfitId = request.queryLong("outfitId", 0);
            JsonObject r = new JsonObject();
            boolean known = OUTFITS.values().stream().flatMap(List::stream).anyMatch(o -> o.get("outfitId").getAsLong() == outfitId);
            if (!known) {
                r.addProperty("errorType", "NOT_EXIST");
                r.addProperty("availableCount", 0);
            }
            return r;
        });
    }
}
