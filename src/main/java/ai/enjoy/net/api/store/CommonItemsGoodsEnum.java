package ai.enjoy.net.api.store;

/**
 * Goods of the common store that magic cards are sold as.
 */
public enum CommonItemsGoodsEnum {
    MAGIC_A, MAGIC_B, MAGIC_C, MAGIC_C_2, MAGIC_D, MAGIC_E, MULTIPLE_MAGIC_A, MULTIPLE_MAGIC_B, UPSKILL_TEAM, RECRUIT_CHANGE, SINGLE_PARENT
}
