package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for InviteApiService's invite summary and share record: each user's referral
 * code, and the coins a share earns, up to MAX_SHARES rewarded shares.
 */
public class InviteApiStub implements ApiStub {

    static final int MAX_SHARES = 5;
    static final int COINS_PER_SHARE = 10;

    /** user id -> rewarded shares so far. */
    static final Map<Long, Integer> SHARES = new ConcurrentHashMap<>();

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/userInvite/info", request -> {
            long userId = request.requireUser();
            int shares = SHARES.getOrDefault(userId, 0);
            JsonObject info = new JsonObject();
            info.addProperty("referralCode", Long.toString(userId, 36).toUpperCase());
            info.addProperty("currentShareCount", shares);
            info.addProperty("maxShareCount", MAX_SHARES);
            info.addProperty("earnedGoldCoin", shares * COINS_PER_SHARE);
            info.addProperty("earnedLove", 0);
            info.addProperty("inviteRemain", MAX_SHARES - shares);
            info.addProperty("shareDesc", "Share Enjoy with a friend and earn " + COINS_PER_SHARE + " coins.");
            info.add("shareLinks", new JsonArray());
            info.add("sharingHistoryUserList", new JsonArray());
            return info;
        });
        backend.route("POST", "/userInvite/sendShare", request -> {
            long userId = request.requireUser();
            JsonObject result = new JsonObject();
            int shares = SHARES.getOrDefault(userId, 0);
            if (shares >= MAX_SHARES) {
                result.addProperty("desc", "Thanks for sharing!");
                return result;
            }
            SHARES.put(userId, shares + 1);
            RightsApiStub.quantities(userId).merge("GOLD_COIN", COINS_PER_SHARE, Integer::sum);
            result.addProperty("desc", "+" + COINS_PER_SHARE + " coins for sharing");
            return result;
        });
    }
}
