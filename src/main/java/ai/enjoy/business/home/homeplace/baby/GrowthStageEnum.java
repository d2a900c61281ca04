/*
 * Maps the growth-stage strings sent by the server to a fixed set of stages, each paired with a
 * display string resource. fromServerName matches text without regard to case, from adapts a
 * CompanionGrowthStageEnum through its stage string, and getText resolves the label against a
 * Context. Null, empty or unknown input falls back to NONE rather than failing.
 */
package ai.enjoy.business.home.homeplace.baby;

import ai.enjoy.R;
import ai.enjoy.net.api.common.CompanionGrowthStageEnum;

import android.content.Context;

/**
 * 伴侣成长阶段枚举（与 {@link CompanionGrowthStageEnum} 按服务端返回字符串一一映射）
 */
public enum GrowthStageEnum {
    NONE("", R.string.baby_growth_unknown),
    NEWBORN("Newborn", R.string.baby_growth_newborn),
    INFANT("Infant", R.string.baby_growth_infant),
    TODDLER("Toddler", R.string.baby_growth_toddler),
    KID("Kid", R.string.baby_growth_kid),
    TWEEN("Tween", R.string.baby_growth_tween),
    TEEN("Teen", R.string.baby_growth_teen),
    ADULT("Adult", R.string.baby_growth_adult);

    private final String serverName;
    private final int textResId;

    GrowthStageEnum(String serverName, int textResId) {
        this.serverName = serverName;
        this.textResId = textResId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getText(Context ctx) {
        // Returns an empty string instead of throwing when there is no Context or the resource id
        // is 0.
        if (ctx == null || textResId == 0) return "";
        return ctx.getString(textResId);
    }

    /**
     * Matching ignores case, so "TODDLER" or "toddler" both yield TODDLER; null, empty or
     * unmatched names return NONE.
     */
    public static GrowthStageEnum fromServerName(String serverName) {
        if (serverName == null || serverName.isEmpty()) return NONE;
        String n = serverName.toLowerCase();
        for (GrowthStageEnum v : values()) {
            if (v.serverName.equalsIgnoreCase(n))
                return v;
        }
        return NONE;
    }

    public static GrowthStageEnum from(CompanionGrowthStageEnum stageEnum) {
        if (stageEnum == null) {
            return NONE;
        }
        return fromServerName(stageEnum.getStage());
    }

    /**
     * A null stage counts as a little child, so callers without stage data get the same result as
     * NEWBORN, INFANT or TODDLER; every other stage returns false.
     */
    public static boolean isLittleChild(CompanionGrowthStageEnum growthStage) {
        return growthStage == null
                || CompanionGrowthStageEnum.NEWBORN.equals(growthStage)
                || CompanionGrowthStageEnum.INFANT.equals(growthStage)
                || CompanionGrowthStageEnum.TODDLER.equals(growthStage);
    }
}
