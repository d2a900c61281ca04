package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for FusionApiService: a rare piece of furniture (HouseApiStub.FURNITURE) placed
 * in a slot of the user's room gives its daily reward (coins, love or ore) once a day; a second
 * claim the same day answers the app's already-claimed code.
 */
public class FusionApiStub implements ApiStub {

    static final int FUSION_REWARD_COINS = 5;
    static final int ALREADY_CLAIMED = 900001;
    /** user id + ":" + items id + ":" + day of the daily rewards claimed. */
    private static final Set<String> CLAIMED = ConcurrentHashMap.newKeySet();

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/fusion/claimFusionItemDailyReward", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            JsonObject slots = HouseApiStub.placed(HouseApiStub.room(PlaceWorld.of(backend, request), body.get("roomId").getAsLong()));
            String position = body.get("position").getAsString();
            long itemsId = body.get("itemsId").getAsLong();
            JsonObject goods = HouseApiStub.goods(itemsId);
            if (!slots.has(position) || slots.get(position).getAsLong() != itemsId
                    || !goods.getAsJsonObject("propertyConfig").has("dailyReward")) {
                throw new BackendStub.ApiError(400, "no rare piece in this slot");
            }
            if (!CLAIMED.add(userId + ":" + itemsId + ":" + LocalDate.now())) {
                throw new BackendStub.ApiError(ALREADY_CLAIMED, "already claimed today");
            }
            String reward = goods.getAsJsonObject("propertyConfig").get("dailyReward").getAsString();
            int amount = "ore".equals(reward) ? PetApiStub.ORE_PER_CLEAN : FUSION_REWARD_COINS;
            RightsApiStub.quantities(userId).merge("ore".equals(reward) ? "ORE" : "love".equals(reward) ? "LOVE" : "GOLD_COIN", amount, Integer::sum);
            JsonObject claimed = new JsonObject();
            claimed.addProperty("dailyReward", reward);
            claimed.addProperty("rewardAmount", amount);
            return claimed;
        });
    }
}
