package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for FusionApiService: a fused item placed in a room gives its daily reward of
 * coins once a day for each spot it stands on.
 */
public class FusionApiStub implements ApiStub {

    static final int DAILY_COINS = 5;
    /** "userId:roomId:itemsId:position" -> the day its reward was last claimed. */
    private final Map<String, LocalDate> claimed = new ConcurrentHashMap<>();

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/fusion/claimFusionItemDailyReward", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            String key = userId + ":" + body.get("roomId") + ":" + body.get("itemsId") + ":" + body.get("position");
            LocalDate today = LocalDate.now();
            if (today.equals(claimed.put(key, today))) {
                throw new BackendStub.ApiError(400, "today's reward was claimed already");
            }
            RightsApiStub.quantities(userId).merge("GOLD_COIN", DAILY_COINS, Integer::sum);
            JsonObject reward = new JsonObject();
            reward.addProperty("dailyReward", "GOLD_COIN");
            reward.addProperty("rewardAmount", DAILY_COINS);
            return reward;
        });
    }
}
