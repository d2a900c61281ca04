/*
 * Names the section kinds of a data-sync message and maps a name string to one of them, with
 * UNKNOWN as the fallback.
 */
package ai.enjoy.business.event.flutter;

public enum DataSyncFlutterSectionEnum {
    /**
     * 未知
     */
    UNKNOWN,

    /**
     * 角色
     */
    AVATAR,

    /**
     * 主形象
     */
    MAIN_LOOK,

    /**
     * 角色信息
     */
    CHARACTER,

    /**
     * 场所
     */
    VENUE,

    /**
     * 家
     */
    HOME,

    /**
     * 风格
     */
    VENUE_STYLE,

    /**
     * 舞台
     */
    STAGE,

    /**
     * 换装
     */
    OUTFIT,

    /**
     * 音乐
     */
    MUSIC,

    /**
     * 性别
     */
    GENDER,

    /**
     * 社交
     */
    USER_SOCIAL,

    /**
     * 查看其他用户
     */
    SEE_OTHER_USERS,

    /**
     * AI代聊
     */
    AUTOPILOT,

    /** 宝宝资料 */
    BABY,

    /** 成人资料 */
    ADULT,
    ;

    /**
     * 尝试通过类型名字来获取类型
     */
    public static DataSyncFlutterSectionEnum fromName(String moduleNameStr) {
        // Null or empty names give UNKNOWN without scanning the values.
        if (moduleNameStr == null || moduleNameStr.isEmpty()) {
            return UNKNOWN;
        }

        String lowerCase = moduleNameStr.toLowerCase();
        for (DataSyncFlutterSectionEnum tmp : DataSyncFlutterSectionEnum.values()) {
            // Compared without regard to case, so "main_look" returns MAIN_LOOK, but "main look"
            // with a space matches nothing.
            if (tmp.name().equalsIgnoreCase(lowerCase)){
                return tmp;
            }
        }
        // Any name that matches no constant also yields UNKNOWN, so callers cannot tell bad input
        // from missing input.
        return UNKNOWN;
    }
}
