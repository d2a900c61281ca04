package ai.enjoy.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for TutorialApiService: finishing or skipping the tutorial marks the user's
 * tutorialCompleted, and each place type's tutorial reward is paid in coins once per user.
 */
public class TutorialApiStub implements ApiStub {

    static final int COINS_PER_PLACE = 50;

    /** user id -> the place types whose reward the user has claimed. */
    private final Map<Long, Set<String>> claimed = new ConcurrentHashMap<>();

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/tutorial/setCompleted", request -> {
            backend.user(request).addProperty("tutorialCompleted", true);
            return null;
        });
        backend.route("POST", "/tutorial/setSkip", request -> {
            backend.user(request).addProperty("tutorialCompleted", true);
            return null;
        });
        backend.route("POST", "/tutorial/batchClaimReward", request -> {
            long userId = request.requireUser();
            Set<String> mine = claimed.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet());
            Map<String, Integer> rights = RightsApiStub.quantities(userId);
            JsonElement types = request.json().get("locationTypeEnums");
            if (types != null && types.isJsonArray()) {
                for (JsonElement type : types.getAsJsonArray()) {
                    if (mine.add(type.getAsString())) {
                        rights.merge("GOLD_COIN", COINS_PER_PLACE, Integer::sum);
                    }
                }
            }
            JsonObject coins = new JsonObject();
            coins.addProperty("rightsEnum", "GOLD_COIN");
            coins.addProperty("totalQuantity", rights.get("GOLD_COIN"));
            coins.addProperty("effectiveTime", 0);
            return coins;
        });
    }
}
