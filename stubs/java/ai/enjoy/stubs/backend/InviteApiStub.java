package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for InviteApiService: each user's referral code ("E" + user id), redeemed once
 * per user for coins to both sides; shares counted per user, the first MAX_SHARES of them rewarded.
 */
public class InviteApiStub implements ApiStub {

    static final int REDEEM_COINS = 100;
    static final int SHARE_COINS = 10;
    static final int MAX_SHARES = 3;

    private final Map<Long, Integer> shares = new ConcurrentHashMap<>();
    private final Map<Long, Long> redeemedFrom = new ConcurrentHashMap<>();

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/userInvite/info", request -> {
            long userId = request.requireUser();
            int shared = shares.getOrDefault(userId, 0);
            JsonObject info = new JsonObject();
            info.addProperty("referralCode", "E" + userId);
            info.addProperty("currentShareCount", shared);
            info.addProperty("maxShareCount", MAX_SHARES);
            info.addProperty("earnedGoldCoin", Math.min(shared, MAX_SHARES) * SHARE_COINS);
            info.addProperty("canRedeem", !redeemedFrom.containsKey(userId));
            info.addProperty("enableGoldCoin", REDEEM_COINS);
            info.addProperty("inviteRemain", Math.max(0, MAX_SHARES - shared));
            info.addProperty("shareDesc", "Join me in town with code E" + userId);
            info.add("shareLinks", new JsonArray());
            return info;
        });
        backend.route("POST", "/userInvite/redeem", request -> {
            long userId = request.requireUser();
            String code = request.json().has("referralCode") ? request.json().get("referralCode").getAsString().trim() : "";
            Long inviter = code.matches("E\\d+") ? Long.valueOf(code.substring(1)) : null;
            if (inviter == null || !backend.users.containsKey(inviter) || inviter == userId) {
                throw new BackendStub.ApiError(400, "invalid referral code: " + code);
            }
            if (redeemedFrom.putIfAbsent(userId, inviter) != null) {
                throw new BackendStub.ApiError(400, "a referral code was redeemed already");
            }
            RightsApiStub.quantities(userId).merge("GOLD_COIN", REDEEM_COINS, Integer::sum);
            RightsApiStub.quantities(inviter).merge("GOLD_COIN", REDEEM_COINS, Integer::sum);
            return null;
        });
        backend.route("POST", "/userInvite/redeemFromHomeLink", request -> {
            long userId = request.requireUser();
            JsonObject body = request.json();
            long sharer = body.get("shareUserId").getAsLong();
            if (sharer == userId || !backend.users.containsKey(sharer)) {
                throw new BackendStub.ApiError(400, "not a home link of another user");
            }
            return null;
        });
        backend.route("POST", "/userInvite/sendShare", request -> {
            long userId = request.requireUser();
            int shared = shares.merge(userId, 1, Integer::sum);
            JsonObject result = new JsonObject();
            if (shared <= MAX_SHARES) {
                RightsApiStub.quantities(userId).merge("GOLD_COIN", SHARE_COINS, Integer::sum);
                result.addProperty("desc", "Thanks for sharing! +" + SHARE_COINS + " coins (" + shared + "/" + MAX_SHARES + ")");
            } else {
                result.addProperty("desc", "Thanks for sharing!");
            }
            return result;
        });
    }
}
