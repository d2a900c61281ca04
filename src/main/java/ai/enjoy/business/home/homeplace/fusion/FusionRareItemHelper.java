/*
 * Reads a fusion item's rarity and raw daily reward type, narrows the reward type to gold_coin,
 * love or ore, and maps each of these to the drawables for the claim bubble and the amount label.
 * getDailyReward supplies the raw config value, and normalizeDailyReward cleans it. Both icon
 * methods normalize again, so they accept raw or missing values directly.
 */
package ai.enjoy.business.home.homeplace.fusion;

import ai.enjoy.R;
import ai.enjoy.net.api.cultivation.LocationAreaItems2VO;

import java.util.Map;

/**
 * 稀有融合物品辅助工具类
 */
public final class FusionRareItemHelper {

    /**
     * 融合物品稀有度：稀有
     */
    private static final String RARITY_RARE = "rare";

    /**
     * “每日收取”奖励类型配置
     */
    private static final String PROPERTY_DAILY_REWARD = "dailyReward";

    public static final String REWARD_GOLD_COIN = "gold_coin";
    public static final String REWARD_LOVE = "love";
    public static final String REWARD_ORE = "ore";

    private FusionRareItemHelper() {
    }

    /**
     * 判断融合物品是否为稀有物品
     */
    public static boolean isRare(LocationAreaItems2VO item) {
        if (item == null) {
            return false;
        }
        // The match ignores case, so "RARE" also counts, and a null rarity gives false.
        return RARITY_RARE.equalsIgnoreCase(item.getItemsRarity());
    }

    /**
     * 获取稀物每日奖励类型配置
     *
     * @return 原始配置值，未配置时返回 null
     */
    public static String getDailyReward(LocationAreaItems2VO item) {
        if (item == null) {
            return null;
        }
        Map<String, Object> propertyConfig = item.getPropertyConfig();
        if (propertyConfig == null) {
            return null;
        }
        Object value = propertyConfig.get(PROPERTY_DAILY_REWARD);
        if (value == null) {
            return null;
        }
        // Non-string config values such as numbers become text here, so callers get either a
        // String or null.
        return String.valueOf(value);
    }

    /**
     * 规范化奖励类型字段，默认返回 gold_coin
     */
    public static String normalizeDailyReward(String dailyReward) {
        if (dailyReward == null) {
            return REWARD_GOLD_COIN;
        }
        // Example: " Love " is trimmed and matched without regard to case, giving "love"; any
        // unknown value falls through to gold_coin.
        String value = dailyReward.trim();
        if (value.length() == 0) {
            return REWARD_GOLD_COIN;
        }
        if (REWARD_LOVE.equalsIgnoreCase(value)) {
            return REWARD_LOVE;
        }
        if (REWARD_ORE.equalsIgnoreCase(value)) {
            return REWARD_ORE;
        }
        return REWARD_GOLD_COIN;
    }

    /**
     * 返回每日收取气泡使用的奖励图标，区分不同奖励类型
     */
    public static int getRewardBubbleIconResId(String rewardType) {
        String reward = normalizeDailyReward(rewardType);
        if (REWARD_LOVE.equals(reward)) {
            return R.drawable.fusion_reward_love;
        }
        if (REWARD_ORE.equals(reward)) {
            return R.drawable.fusion_reward_ore;
        }
        // Gold coin uses the generic reward icon, as does every unknown or missing type after
        // normalizing.
        return R.drawable.fusion_reward_icon;
    }

    /**
     * 返回数量标签中使用的物品图标
     */
    public static int getAmountIconResId(String rewardType) {
        String reward = normalizeDailyReward(rewardType);
        if (REWARD_LOVE.equals(reward)) {
            return R.drawable.icon_heart;
        }
        if (REWARD_ORE.equals(reward)) {
            return R.drawable.icon_ore_coin;
        }
        return R.drawable.icon_coin;
    }
}
