/*
 * Names the magic goods items, each holding a goods name used as a lookup key and a display name
 * for showing to users. Callers turn a goods name string back into a constant with
 * getMagicEnumByGoodsName.
 */
package ai.enjoy.net.api.cultivation;

public enum MagicGoodsEnum {
    MAGIC_A("Magic A", "Magic A"),
    MAGIC_B("Magic B", "Magic B"),
    @Deprecated
    MAGIC_C("Magic C", "Magic C"),
    /**
     * The display name "Magic C" is the same as on the deprecated MAGIC_C, so display names are
     * not unique and cannot be used to find a constant; goods names do differ.
     */
    MAGIC_C_2("Magic C_2", "Magic C"),
    MAGIC_D("Magic D", "Magic D"),
    MAGIC_E("Magic E", "Magic E"),
    MULTI_MAGIC_A("Multiple Magic A", "Multiple Magic A"),
    MULTI_MAGIC_B("Multiple Magic B", "Multiple Magic B"),
    UPSKILL_TEAM("Upskill Team", "Upskill Team"),
    RECRUIT_CHANGE("Recruit Chance", "Recruit Chance"),

    SINGLE_PARENT("Single Parent","Single Parent"),
    ;
    private final String goodsName;
    private final String displayName;

    MagicGoodsEnum(String goodsName, String displayName) {
        this.goodsName = goodsName;
        this.displayName = displayName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Scans the constants in declaration order and returns the first whose goods name equals the
     * argument exactly, case-sensitive; an unknown name or null returns null, so callers must
     * check for null.
     */
    public static MagicGoodsEnum getMagicEnumByGoodsName(String goodsName) {
        for (MagicGoodsEnum magicGoods : MagicGoodsEnum.values()) {
            if (magicGoods.getGoodsName().equals(goodsName)) {
                return magicGoods;
            }
        }
        return null;
    }

}
