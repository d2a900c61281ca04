package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

/**
 * Backend stand-in for MembershipApiService: the membership level follows the user's subscription,
 * and a user who has paid nothing (every user here: billing answers unpaid) has level 0.
 */
public class MembershipApiStub implements ApiStub {

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/membership/getLevel", request -> {
            JsonObject user = backend.user(request);
            boolean paid = user.has("hasPaid") && user.get("hasPaid").getAsBoolean();
            JsonObject level = new JsonObject();
            level.addProperty("level", paid ? 1 : 0);
            level.add("subscriptionGoodsName", paid && user.has("subscriptionGoodsName") ? user.get("subscriptionGoodsName") : null);
            return level;
        });
    }
}
