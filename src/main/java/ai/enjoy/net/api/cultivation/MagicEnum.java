/*
 * Catalogs magic items: each constant ties together a goods entry, a rights entry, a required
 * level, an intimacy step number and a common store goods entry. Two static lookups scan values()
 * in declaration order and return the first constant whose goods name or rights match, or null.
 * getAllStepNums lists the step numbers the leveled constants use.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.IntimacyStepNumEnum;
import ai.enjoy.net.api.rights.RightsEnum;
import ai.enjoy.net.api.store.CommonItemsGoodsEnum;

import java.util.List;

public enum MagicEnum {

    /**
     * Levels come either from an IntimacyStepEnum constant's getLevel or from an integer literal.
     */
    MAGIC_A(MagicGoodsEnum.MAGIC_A, RightsEnum.MAGIC_A, IntimacyStepEnum.flirtationship.getLevel(), IntimacyStepNumEnum.STEP_3, CommonItemsGoodsEnum.MAGIC_A),
    MAGIC_B(MagicGoodsEnum.MAGIC_B, RightsEnum.MAGIC_B, 86, IntimacyStepNumEnum.STEP_4, CommonItemsGoodsEnum.MAGIC_B),
    /**
     * Deprecated but still returned by values(), so both lookups can still yield it.
     */
    @Deprecated
    MAGIC_C(MagicGoodsEnum.MAGIC_C, RightsEnum.MAGIC_C, IntimacyStepEnum.cohabitation.getLevel(), IntimacyStepNumEnum.STEP_5, CommonItemsGoodsEnum.MAGIC_C),
    MAGIC_C_2(MagicGoodsEnum.MAGIC_C_2, RightsEnum.MAGIC_C_2, 161, IntimacyStepNumEnum.STEP_5, CommonItemsGoodsEnum.MAGIC_C_2),
    MAGIC_D(MagicGoodsEnum.MAGIC_D, RightsEnum.MAGIC_D, IntimacyStepEnum.marriage.getLevel(), IntimacyStepNumEnum.STEP_6, CommonItemsGoodsEnum.MAGIC_D),
    MAGIC_E(MagicGoodsEnum.MAGIC_E, RightsEnum.MAGIC_E, IntimacyStepEnum.forevership.getLevel(), IntimacyStepNumEnum.STEP_7, CommonItemsGoodsEnum.MAGIC_E),
    /**
     * The two multiple-magic constants have null rights, level and step number, so getLevel and
     * getStepNum return null for them.
     */
    MULTIPLE_MAGIC_A(MagicGoodsEnum.MULTI_MAGIC_A, null, null, null, CommonItemsGoodsEnum.MULTIPLE_MAGIC_A),
    MULTIPLE_MAGIC_B(MagicGoodsEnum.MULTI_MAGIC_B, null, null, null, CommonItemsGoodsEnum.MULTIPLE_MAGIC_B),
    /**
     * These three carry rights but no level or step number.
     */
    UPSKILL_TEAM(MagicGoodsEnum.UPSKILL_TEAM, RightsEnum.UPSKILL_TEAM, null, null, CommonItemsGoodsEnum.UPSKILL_TEAM),
    RECRUIT_CHANGE(MagicGoodsEnum.RECRUIT_CHANGE, RightsEnum.RECRUIT_CHANGE, null, null, CommonItemsGoodsEnum.RECRUIT_CHANGE),
    SINGLE_PARENT(MagicGoodsEnum.SINGLE_PARENT, RightsEnum.SINGLE_PARENT, null, null, CommonItemsGoodsEnum.SINGLE_PARENT);

    private final MagicGoodsEnum goods;
    private final RightsEnum rights;
    private final Integer level;
    private final IntimacyStepNumEnum stepNum;

    private final CommonItemsGoodsEnum itemsGoods;

    MagicEnum(MagicGoodsEnum goods, RightsEnum rights, Integer level, IntimacyStepNumEnum stepNum, CommonItemsGoodsEnum itemsGoods) {
        this.goods = goods;
        this.rights = rights;
        this.level = level;
        this.stepNum = stepNum;
        this.itemsGoods = itemsGoods;
    }


    public MagicGoodsEnum getGoods() {
        return goods;
    }

    public RightsEnum getRights() {
        return rights;
    }

    public Integer getLevel() {
        return level;
    }

    public IntimacyStepNumEnum getStepNum() {
        return stepNum;
    }

    public CommonItemsGoodsEnum getItemsGoods() {
        return itemsGoods;
    }

    /**
     * Uses exact, case-sensitive String.equals on each goods name; the first match wins, and no
     * match returns null.
     */
    public static MagicEnum getMagicEnumByGoodsName(String goodsName) {
        for (MagicEnum magicEnum : values()) {
            if (magicEnum.getGoods().getGoodsName().equals(goodsName)) {
                return magicEnum;
            }
        }
        return null;
    }

    /**
     * Compares by identity; passing null returns MULTIPLE_MAGIC_A, the first constant whose rights
     * are null.
     */
    public static MagicEnum getMagicEnumByRights(RightsEnum rights) {
        for (MagicEnum magicEnum : values()) {
            if (magicEnum.getRights() == rights) {
                return magicEnum;
            }
        }
        return null;
    }

    /**
     * Fixed immutable list STEP_3 to STEP_7, the distinct step numbers the constants use; MAGIC_C
     * and MAGIC_C_2 both use STEP_5, which appears once.
     */
    public static List<IntimacyStepNumEnum> getAllStepNums() {
        return List.of(IntimacyStepNumEnum.STEP_3, IntimacyStepNumEnum.STEP_4, IntimacyStepNumEnum.STEP_5, IntimacyStepNumEnum.STEP_6, IntimacyStepNumEnum.STEP_7);
    }
}
