package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Backend stand-in for ChanceEventApiService, the homepage dice: the first roll of each day is
 * free, later ones cost ore (error 500036 without enough); a roll draws one chance event and pays
 * its reward into the user's rights.
 */
public class ChanceEventApiStub implements ApiStub {

    static final int ORE_PER_ROLL = 1;
    static final int ERROR_OUT_OF_ORE = 500036;
    /** The events a roll can draw: eventType, categoryType, eventCopy, rights paid, amount. */
    static final String[][] EVENTS = {
            {"currency", "welfare", "You found a purse of coins on the street!", "GOLD_COIN", "30"},
            {"currency", "allOrNothing", "A stranger's smile warms your heart.", "LOVE", "3"},
            {"currency", "allIn", "You dug up a shiny piece of ore.", "ORE", "2"},
            {"nothing", "welfare", "A quiet day. Nothing happens.", null, "0"},
            {"tryAgain", "allOrNothing", "The dice slipped! Roll again.", null, "0"},
            {"visit", "welfare", "The coffee bar has a free table for you.", null, "0"},
    };

    private final Random random = new Random();
    private final AtomicLong nextRecordId = new AtomicLong(1);
    private final Map<Long, LocalDate> day = new ConcurrentHashMap<>();
    private final Map<Long, Integer> rollsToday = new ConcurrentHashMap<>();

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/chanceEvent/costCalculation", request -> {
            long userId = request.requireUser();
            JsonObject cost = new JsonObject();
            cost.addProperty("cost", cost(userId));
            cost.addProperty("times", rolls(userId) % 6);
            return cost;
        });
        backend.route("POST", "/chanceEvent/tryOnce", request -> {
            long userId = request.requireUser();
            int cost = cost(userId);
            Map<String, Integer> rights = RightsApiStub.quantities(userId);
            if (rights.getOrDefault("ORE", 0) < cost) {
                throw new BackendStub.ApiError(ERROR_OUT_OF_ORE, "not enough ore");
            }
            rights.merge("ORE", -cost, Integer::sum);
            rollsToday.put(userId, rolls(userId) + 1);
            String[] event = EVENTS[random.nextInt(EVENTS.length)];
            JsonObject result = new JsonObject();
            result.addProperty("eventCopy", event[2]);
            if (event[3] != null) {
                rights.merge(event[3], Integer.parseInt(event[4]), Integer::sum);
                result.addProperty("rights", event[3]);
                result.addProperty("rewardValue", "+" + event[4]);
            }
            if ("visit".equals(event[0])) {
                result.addProperty("locationId", PlaceWorld.COFFEE_BAR_ID);
            }
            JsonObject draw = new JsonObject();
            draw.addProperty("chanceEventConfigId", java.util.Arrays.asList(EVENTS).indexOf(event) + 1);
            draw.addProperty("chanceEventUserRecordId", nextRecordId.getAndIncrement());
            draw.addProperty("eventType", event[0]);
            draw.addProperty("categoryType", event[1]);
            draw.add("result", result);
            return draw;
        });
        backend.route("POST", "/chanceEvent/finishRecruit", request -> {
            request.requireUser();
            // no drawn event recruits (teams live with the team service)
            throw new BackendStub.ApiError(404, "no recruit for record " + request.json().get("chanceEventUserRecordId"));
        });
    }

    private int rolls(long userId) {
        LocalDate today = LocalDate.now();
        if (!today.equals(day.put(userId, today))) {
            rollsToday.put(userId, 0);
        }
        return rollsToday.getOrDefault(userId, 0);
    }

    private int cost(long userId) {
        return rolls(userId) == 0 ? 0 : ORE_PER_ROLL;
    }
}
