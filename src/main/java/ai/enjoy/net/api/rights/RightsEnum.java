/*
 * Maps each right to the lowercase string used for it in requests and responses, and to a
 * RightsTypeEnum category. COUNTING marks quantities, FEATURE marks switches, and GRANT is used
 * only by VOICE. getRightsEnumByName turns such a string back into a constant by scanning values()
 * in declaration order.
 */
package ai.enjoy.net.api.rights;

public enum RightsEnum {
    // 数量值类型
    GOLD_COIN("gold_coin", RightsTypeEnum.COUNTING),
    LOVE("love", RightsTypeEnum.COUNTING),
    ORE("ore", RightsTypeEnum.COUNTING),
    TOKEN("token", RightsTypeEnum.COUNTING),

    // 功能开关类型
    COMPANION("companion", RightsTypeEnum.FEATURE),
    VIP_FUNCTION("vip_function", RightsTypeEnum.FEATURE),
    VIP_LOGO("vip_logo", RightsTypeEnum.FEATURE),
    GOLD_COIN_PURCHASE_20_OFF("gold_coin_purchase_20_off", RightsTypeEnum.FEATURE),
    LOVE_RECEIVED_PER_DAY("love_received_per_day", RightsTypeEnum.FEATURE),
    VOICE("voice", RightsTypeEnum.GRANT),
    /**
     * Deprecated constants stay in values(), so getRightsEnumByName still resolves their names.
     */
    @Deprecated
    ACTION("action", RightsTypeEnum.FEATURE),
    @Deprecated
    LOCATION_DECORATE("location_decorate", RightsTypeEnum.FEATURE),
    MAGIC_A("magic_a", RightsTypeEnum.COUNTING),
    MAGIC_B("magic_b", RightsTypeEnum.COUNTING),
    @Deprecated
    MAGIC_C("magic_c", RightsTypeEnum.COUNTING),
    MAGIC_C_2("magic_c_2", RightsTypeEnum.COUNTING),
    MAGIC_D("magic_d", RightsTypeEnum.COUNTING),
    MAGIC_E("magic_e", RightsTypeEnum.COUNTING),
    SINGLE_PARENT("single_parent", RightsTypeEnum.COUNTING),
    UPSKILL_TEAM("upskill_team", RightsTypeEnum.COUNTING),
    RECRUIT_CHANGE("recruit_change", RightsTypeEnum.COUNTING),
    CAPCHAT_SHARE_COUNT("capchat_share_count", RightsTypeEnum.COUNTING),
    CUSTOM_PHOTO_FREE_PER_DAY("custom_photo_free_per_day", RightsTypeEnum.FEATURE),
    USE_OTHER_OUTFIT("use_other_outfit", RightsTypeEnum.FEATURE),
    USE_OTHER_LOCATION("use_other_location", RightsTypeEnum.FEATURE),
    SKIP_AD("skip_ad", RightsTypeEnum.FEATURE),
    AUTOPILOT("autopilot", RightsTypeEnum.FEATURE),
    HIGHER_PRIORITY_GENERATIONS("higher_priority_generations", RightsTypeEnum.FEATURE),
    MANAGE_FAMILY("manage_family", RightsTypeEnum.FEATURE),
    CONVERSATIONAL_VIBE("conversational_vibe", RightsTypeEnum.FEATURE),
    STARTER_COIN_PASS("starter_coin_pass", RightsTypeEnum.COUNTING),// 入门套餐权益
    SUPER_COIN_PASS("super_coin_pass", RightsTypeEnum.COUNTING),// 超级套餐权益
    PLAY_STORY("play_story", RightsTypeEnum.COUNTING);// 是否有玩故事权益

    /**
     * This field is separate from Enum.name(): GOLD_COIN.name() is "GOLD_COIN", while getName()
     * returns "gold_coin".
     */
    private final String name;
    private final RightsTypeEnum type;

    RightsEnum(String name, RightsTypeEnum type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public RightsTypeEnum getType() {
        return type;
    }

    /**
     * 根据权益名称查找对应的权益枚举值
     *
     * @param rightsName 权益名称
     * @return RightsEnum 权益枚举值，如果找不到则返回null
     */
    public static RightsEnum getRightsEnumByName(String rightsName) {
        // The comparison is exact and case-sensitive, so "gold_coin" yields GOLD_COIN and
        // "GOLD_COIN" falls through to null.
        for (RightsEnum rightsEnum : RightsEnum.values()) {
            if (rightsEnum.getName().equals(rightsName)) {
                return rightsEnum;
            }
        }
        // Reached for any unknown name and for a null argument, since every constant's name is
        // non-null and equals(null) is false. Callers must check the result for null.
        return null;
    }
}
