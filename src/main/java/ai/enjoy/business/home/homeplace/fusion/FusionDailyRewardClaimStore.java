/*
 * Keeps one claim timestamp per fusion item id in key-value storage, so that a rare item's daily
 * reward can be claimed once per 24-hour window. markClaimed writes the current time,
 * getRemainingClaimCooldownMs works out the wait left from that time, and hasClaimedWithinWindow
 * turns the wait into a yes or no.
 */
package ai.enjoy.business.home.homeplace.fusion;

import ai.enjoy.utils.SPUtil;

import android.content.Context;

/**
 * 记录稀有融合物品的每日收取时间，保证 24 小时内只能收取一次。
 */
public final class FusionDailyRewardClaimStore {

    private static final String KEY_PREFIX = "fusion_daily_reward_claim_records:";
    private static final long CLAIM_INTERVAL_MS = 24L * 60L * 60L * 1000L; // 24小时

    private FusionDailyRewardClaimStore() {
    }

    public static boolean hasClaimedWithinWindow(Context context, Long fusionItemId) {
        return getRemainingClaimCooldownMs(context, fusionItemId) > 0L;
    }

    public static long getRemainingClaimCooldownMs(Context context, Long fusionItemId) {
        if (fusionItemId == null) {
            return 0L;
        }
        String key = KEY_PREFIX + fusionItemId;
        long lastClaimTime = SPUtil.getLong(context, key, 0L);
        // A missing record reads as the default 0, which means the item was never claimed and has
        // no cooldown.
        if (lastClaimTime <= 0L) {
            return 0L;
        }
        long diff = System.currentTimeMillis() - lastClaimTime;
        // A stored time in the future, for example after the clock was set back, counts as a full
        // 24-hour cooldown.
        if (diff < 0L) {
            return CLAIM_INTERVAL_MS;
        }
        // Example: a claim 20 hours ago leaves 4 hours; at 24 hours or more, max clamps the result
        // to 0.
        return Math.max(0L, CLAIM_INTERVAL_MS - diff);
    }

    public static void markClaimed(Context context, Long fusionItemId) {
        if (fusionItemId == null) {
            return;
        }
        String key = KEY_PREFIX + fusionItemId;
        SPUtil.put(context, key, System.currentTimeMillis());
    }
}
