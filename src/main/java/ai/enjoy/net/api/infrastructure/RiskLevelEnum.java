/*
 * Maps four risk levels to a name and a number from 0 (NONE) to 3 (HIGH). Either form can be
 * resolved back to a constant, with NONE as the fallback for anything unmatched.
 */
package ai.enjoy.net.api.infrastructure;

/*
 * 风险等级
 *
 */
public enum  RiskLevelEnum {
    HIGH ("HIGH", 3),
    MEDIUM ("MEDIUM", 2),
    LOW ("LOW", 1),
    NONE ("NONE", 0);

    public String getName() {
        return name;
    }

    public Integer getLevel() {
        return level;
    }

    private final String name;
    private final Integer level;

    RiskLevelEnum(String name,Integer level) {
        this.name = name;
        this.level = level;
    }

    /**
     * Exact, case-sensitive match on the stored name, which equals each constant's own name. For
     * example, "HIGH" gives HIGH, while "high", null or unknown text gives NONE instead of null.
     */
    public static RiskLevelEnum getRiskLevel(String name) {
        for (RiskLevelEnum i : RiskLevelEnum.values()) {
            if (i.getName().equals(name)) {
                return i;
            }
        }
        return RiskLevelEnum.NONE;
    }

    /**
     * Compares by Integer value, so 3 gives HIGH, while 4, -1 or null gives NONE.
     */
    public static RiskLevelEnum getRiskLevel(Integer level) {
        for (RiskLevelEnum i : RiskLevelEnum.values()) {
            if (i.getLevel().equals(level)) {
                return i;
            }
        }
        return RiskLevelEnum.NONE;
    }

    public static void main(String[] args) {
        System.out.printf(RiskLevelEnum.getRiskLevel("NONE").getName());
    }
}
