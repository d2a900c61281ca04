/*
 * Maps each relationship level the server sends, keyed by a lowercase string, to a display string
 * resource and a numeric rank from 0 to 7. fromServerKey turns a raw server string into a constant
 * and falls back to UNKNOWN. getText resolves the resource against a Context. isLessThan and
 * isGreaterThan compare rank alone, so constants that share a rank, such as FRIEND and RIVAL at 2,
 * are neither less nor greater than each other.
 */
package ai.enjoy.business.chat.vo;

import ai.enjoy.R;

import android.content.Context;

/**
 * 亲密度关系类型枚举
 *
 * 用户显示友好的名称，服务端使用英文key进行逻辑判断
 * 同时维护等级优先级，便于关系比较
 */
public enum IntimacyEnum {

    /**
     * UNKNOWN is the fallback for null, empty or unmatched keys, and it shares rank 0 with
     * BREAKUP, so neither of the two compares greater than the other.
     */
    UNKNOWN(
            "unknown",                    // 服务端key（统一小写）
            R.string.intimacy_stranger,  // 显示文本
            0                            // 优先级等级
    ),

    ACQUAINTANCE(
            "acquaintance",
            R.string.intimacy_acquaintance,
            1
    ),

    FRIEND(
            "friend",
            R.string.intimacy_friend,
            2
    ),

    RIVAL(
            "rival",
            R.string.intimacy_rival,
            2
    ),

    FLIRTATIONSHIP(
            "flirtationship",
            R.string.intimacy_flirtationship,
            3
    ),

    TOXIC_ROMANCE(
            "toxic_romance",
            R.string.intimacy_toxic_romance,
            3
    ),

    CONFIDANT(
            "confidant",
            R.string.intimacy_confidant,
            3
    ),

    ARCHRIVAL(
            "archrival",
            R.string.intimacy_archrival,
            3
    ),

    SITUATIONSHIP(
            "situationship",
            R.string.intimacy_situationship,
            4
    ),

    BESTIE(
            "bestie",
            R.string.intimacy_bestie,
            4
    ),

    COHABITATION(
            "cohabitation",
            R.string.intimacy_cohabitation,
            5
    ),

    ROOMIE(
            "roomie",
            R.string.intimacy_roomie,
            5
    ),

    COPARENTING(
            "coparenting",
            R.string.intimacy_coparenting,
            6
    ),

    // 分手状态 - 级别0
    BREAKUP(
            "breakup",
            R.string.intimacy_breakup,
            0
    ),

    /**
     * MARRIAGE is declared after BREAKUP but ranks 6, so declaration order (ordinal and
     * Enum.compareTo) does not follow rank; compare relationships with isLessThan and
     * isGreaterThan instead.
     */
    MARRIAGE(
            "marriage",
            R.string.intimacy_marriage,
            6
    ),

    CHOSEN_FAMILY(
            "chosen_family",
            R.string.intimacy_chosen_family,
            6
    ),

    /**
     * FOREVERSHIP is the only constant at the top rank of 7, so isGreaterThan is false for it
     * against every other constant except lower ranks, and isLessThan is always false for it.
     */
    FOREVERSHIP(
            "forevership",
            R.string.intimacy_forevership,
            7
    );

    /**
     * 服务端标识key（统一小写）
     */
    private final String serverKey;

    /**
     * 显示文本资源ID
     */
    private final int textResId;

    /**
     * 优先级/等级（数值越小关系越浅）
     * 用于关系比较
     */
    private final int rank;

    /**
     * 构造函数
     *
     * @param serverKey 服务端标识key
     * @param textResId 显示文本资源ID
     * @param rank 优先级/等级
     */
    IntimacyEnum(String serverKey, int textResId, int rank) {
        this.serverKey = serverKey;
        this.textResId = textResId;
        this.rank = rank;
    }

    /**
     * 获取服务端标识key
     * @return 服务端key
     */
    public String getServerKey() {
        return serverKey;
    }

    /**
     * 获取显示文本资源ID
     * @return 文本资源ID
     */
    public int getTextResId() {
        return textResId;
    }

    /**
     * 获取翻译文本
     * @param context 上下文
     * @return 翻译后的文本，如果获取失败返回空字符串
     */
    public String getText(Context context) {
        // Returns an empty string instead of failing when no Context is given or the resource id
        // is 0; otherwise the text comes from the Context's resources in its current locale.
        return context != null && this.getTextResId() != 0 ? context.getString(this.getTextResId()) : "";
    }

    /**
     * 根据服务端key获取对应的枚举值
     *
     * @param serverKey 服务端标识key
     * @return 对应的枚举值，未找到时返回UNKNOWN
     */
    public static IntimacyEnum fromServerKey(String serverKey) {
        // Null and empty input return UNKNOWN without scanning the constants.
        if (serverKey == null || serverKey.isEmpty()) {
            return UNKNOWN;
        }

        String lowerKey = serverKey.toLowerCase();
        for (IntimacyEnum type : values()) {
            // Matching ignores case, so "Friend" and "FRIEND" both give FRIEND.
            if (type.serverKey.equalsIgnoreCase(lowerKey)) {
                return type;
            }
        }

        // An unmatched key such as "enemy" also gives UNKNOWN, so a caller cannot tell it apart
        // from the real "unknown" key.
        return UNKNOWN;
    }

    /**
     * Gives false for a null argument, and otherwise compares ranks strictly: ACQUAINTANCE (1) is
     * less than FRIEND (2), but FRIEND is not less than RIVAL, since both are 2.
     */
    public boolean isLessThan(IntimacyEnum compatibleOnceTimeInfo) {
        return compatibleOnceTimeInfo != null && this.rank < compatibleOnceTimeInfo.rank;
    }

    /**
     * Mirrors isLessThan: null gives false, and BREAKUP.isGreaterThan(UNKNOWN) is false because
     * both rank 0.
     */
    public boolean isGreaterThan(IntimacyEnum compatibleOnceTimeInfo) {
        return compatibleOnceTimeInfo != null && this.rank > compatibleOnceTimeInfo.rank;
    }



    /**
     * 友人线关系常量
     */
    public static final String RIVAL_FRIENDSHIP_KEY = "Rival";

}
