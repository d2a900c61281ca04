/*
 * Companion growth stages, each holding a display label, a step number from 1 to 7 and a pose
 * prompt. The steps rise in declaration order, so fromStep and values() agree on order. of and
 * fromStep both return null rather than throwing, so callers must handle null. leanedTraitsStage
 * returns a fixed subset of three stages.
 */
package ai.enjoy.net.api.common;

import java.util.List;

/**
 * Companion 成长阶段枚举：包含描述（stage）、步骤（step）以及 pose 描述（pose）。
 */
public enum CompanionGrowthStageEnum {
    NEWBORN("Newborn", 1, "lying on a soft blanket, eyes barely open"),
    INFANT("Infant", 2, "sitting with support, looking curiously"),
    TODDLER("Toddler", 3, "standing with a toddler's slight wobble"),
    KID("Kid", 4, "standing naturally, school-age posture"),
    TWEEN("Tween", 5, "standing tall, more mature posture"),
    TEEN("Teen", 6, "standing, teen posture"),
    /**
     * ADULT has an empty pose string, so callers get "" rather than a description for the last
     * stage.
     */
    ADULT("Adult", 7, "");

    private final String stage;
    private final int step;
    private final String pose;

    CompanionGrowthStageEnum(String stage, int step, String pose) {
        this.stage = stage;
        this.step = step;
        this.pose = pose;
    }

    public String getStage() {
        return stage;
    }

    public int getStep() {
        return step;
    }

    public String getPose() {
        return pose;
    }

    /**
     * 根据字符串（忽略大小写）获取枚举。
     *
     * @param name “newborn” / “infant” / “toddler” 等
     * @return 对应的枚举，未找到则返回 null
     */
    public static CompanionGrowthStageEnum of(String name) {
        if (name == null) return null;
        try {
            // Upper-casing lets "toddler" and "Toddler" both match TODDLER; valueOf throws for
            // anything else, and the catch turns that into null.
            return CompanionGrowthStageEnum.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 根据步骤号获取对应的成长阶段枚举。
     *
     * @param step 1 ~ 7
     * @return 对应阶段枚举，未找到则返回 null
     */
    public static CompanionGrowthStageEnum fromStep(Integer step) {
        if (step == null) return null;
        for (CompanionGrowthStageEnum stage : values()) {
            // The Integer is unboxed once its null check has passed; step 4 returns KID, and 0 or
            // 8 fall through to null.
            if (stage.step == step) {
                return stage;
            }
        }
        return null; // step 不在 1–7 范围内
    }

    public static List<CompanionGrowthStageEnum> leanedTraitsStage() {
        // Unmodifiable list of INFANT, TWEEN and TEEN, in that order.
        return List.of(INFANT, TWEEN, TEEN);
    }
}
