package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for RightsApiService: each user's counted rights (coins, hearts, ...), the
 * subscription rights of a user who has paid nothing, and the daily login reward.
 */
public class RightsApiStub implements ApiStub {

    static final int DAILY_COINS = 50;
    static final int DAILY_HEARTS = 5;

    /** user id -> right name -> quantity; shared with the stubs that spend or grant rights. */
    public static final Map<Long, Map<String, Integer>> QUANTITIES = new ConcurrentHashMap<>();
    private final Map<Long, LocalDate> lastReward = new ConcurrentHashMap<>();
    private final Map<Long, Integer> continueDays = new ConcurrentHashMap<>();

    public static Map<String, Integer> quantities(long userId) {
        return QUANTITIES.computeIfAbsent(userId, id -> {
            Map<String, Integer> q = new LinkedHashMap<>();
            q.put("GOLD_COIN", 100);
            q.put("LOVE", 10);
            q.put("ORE", 0);
            return q;
        });
    }

    /** Whether the user is subscribed: the stand-in sells nothing, so no one is. */
    static boolean subscribed(long userId) {
        return false;
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/rights/list/total/quantity", request -> {
            JsonArray list = new JsonArray();
            quantities(request.requireUser()).forEach((name, total) -> {
                JsonObject item = new JsonObject();
                item.addProperty("rightsEnum", name);
                item.addProperty("totalQuantity", total);
                item.addProperty("effectiveTime", 0);
                list.add(item);
            });
            return list;
        });
        backend.route("GET", "/rights/user", request -> {
            request.requireUser();
            JsonObject rights = new JsonObject();
            rights.addProperty("inSubscription", subscribed(request.requireUser()));
            rights.addProperty("highSubscription", false);
            rights.addProperty("hasVoice", false);
            rights.addProperty("hasVipLogo", false);
            rights.addProperty("companionCount", 3);
            rights.addProperty("skipAd", false);
            return rights;
        });
        backend.route("GET", "/loginReward/get", request -> {
            long userId = request.requireUser();
            LocalDate today = LocalDate.now();
            JsonObject reward = new JsonObject();
            reward.addProperty("vipPrivileges", false);
            if (today.equals(lastReward.get(userId))) {
                reward.addProperty("received", true);
                reward.addProperty("continueDays", continueDays.get(userId));
                return reward;
            }
            boolean consecutive = today.minusDays(1).equals(lastReward.put(userId, today));
            int days = consecutive ? continueDays.getOrDefault(userId, 0) + 1 : 1;
            continueDays.put(userId, days);
            quantities(userId).merge("GOLD_COIN", DAILY_COINS, Integer::sum);
            quantities(userId).merge("LOVE", DAILY_HEARTS, Integer::sum);
            JsonArray content = new JsonArray();
            content.add(rewardItem("GOLD_COIN", DAILY_COINS));
            content.add(rewardItem("LOVE", DAILY_HEARTS));
            reward.addProperty("received", false);
            reward.addProperty("continueDays", days);
            reward.add("content", content);
            return reward;
        });
    }

    private static JsonObject rewardItem(String type, int count) {
        JsonObject item = new JsonObject();
        item.addProperty("rewardContent", type);
        item.addProperty("rewardCount", count);
        return item;
    }
}
