package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for PhotoApiService's generation progress: each user's AI generation in
 * progress (the avatar order that /ugcOrder/createStandInGuidance puts on the user, or one the
 * place stubs start), advancing with the time since it started until it is done; the progress
 * bubble polls it, and a dismissed plan stays hidden.
 */
public class PhotoApiStub implements ApiStub {

    /** How long a generation takes here. */
    static final long GENERATION_MS = 6_000;

    /** biz id -> when its generation started. */
    static final Map<Long, Long> STARTED = new ConcurrentHashMap<>();
    /** generator plan ids the user dismissed. */
    static final Map<String, Boolean> REMOVED = new ConcurrentHashMap<>();

    /** Percent done of the generation of that order; starts its clock on first sight. */
    static int ratio(long bizId) {
        long started = STARTED.computeIfAbsent(bizId, id -> System.currentTimeMillis());
        return (int) Math.min(100, (System.currentTimeMillis() - started) * 100 / GENERATION_MS);
    }

    /** The user's avatar order, in UgcOrderInfoVO's fields, or null; moves to FINISH when its time is up. */
    static JsonObject avatarOrder(JsonObject user) {
        if (user == null || !user.has("ugcOrderInfo") || !user.get("ugcOrderInfo").isJsonObject()) {
            return null;
        }
        JsonObject order = user.getAsJsonObject("ugcOrderInfo");
        if ("PROGRESS".equals(order.get("status").getAsString()) && ratio(order.get("bizId").getAsLong()) >= 100) {
            order.addProperty("status", "FINISH");
        }
        return order;
    }

    @Override
    public void register(BackendStub backend) {
        // The album badge on the chat's character card: this stand-in adds no album photos, so none is new.
        backend.route("GET", "/photo/icon", request -> {
            JsonObject icon = new JsonObject();
            icon.addProperty("news", false);
            return icon;
        });
        // The magic card on sale (a Play product) and how many of it the user owns (a counted right).
        backend.route("GET", "/photo/magic/inventory", request -> {
            Map<String, Integer> owned = RightsApiStub.quantities(request.requireUser());
            JsonObject good = new JsonObject();
            good.addProperty("featureId", "single_parent");
            good.addProperty("price", "4.99");
            good.addProperty("currency", "USD");
            JsonObject card = new JsonObject();
            card.addProperty("magicCardName", "SINGLE_PARENT");
            card.addProperty("quantity", owned.getOrDefault("SINGLE_PARENT", 0));
            card.add("goodVO", good);
            com.google.gson.JsonArray items = new com.google.gson.JsonArray();
            items.add(card);
            JsonObject inventory = new JsonObject();
            inventory.add("items", items);
            return inventory;
        });
        backend.route("GET", "/photo/allProcessingPhoto2", request -> {
            JsonObject plan = new JsonObject();
            JsonObject order = avatarOrder(backend.user(request));
            if (order == null) {
                return plan;
            }
            String status = order.get("status").getAsString();
            long bizId = order.get("bizId").getAsLong();
            String planId = "avatar-" + bizId;
            if (!("PROGRESS".equals(status) || "FINISH".equals(status)) || REMOVED.containsKey(planId)) {
                return plan;
            }
            int ratio = ratio(bizId);
            plan.addProperty("generatorPlanId", planId);
            plan.addProperty("aiGeneratorId", bizId);
            plan.addProperty("featureId", bizId);
            plan.addProperty("featureType", "userAvatar");
            plan.addProperty("displayName", "Your avatar");
            plan.addProperty("process", ratio);
            JsonObject progress = new JsonObject();
            progress.addProperty("generatorPlanId", planId);
            progress.addProperty("finish", ratio >= 100);
            progress.addProperty("totalCount", 1);
            progress.addProperty("queueCount", 0);
            progress.addProperty("ratio", ratio);
            progress.addProperty("progressTime", GENERATION_MS * (100 - ratio) / 100);
            plan.add("aiTaskProgress", progress);
            return plan;
        });
        backend.route("POST", "/photo/removePhotoProcessingState", request -> {
            request.requireUser();
            REMOVED.put(request.json().get("generatorPlanId").getAsString(), true);
            return true;
        });
    }
}
