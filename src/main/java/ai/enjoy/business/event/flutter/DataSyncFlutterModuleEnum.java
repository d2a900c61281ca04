/*
 * Names the module kinds of a data-sync message and maps a name string to one of them, falling
 * back to UNKNOWN when nothing matches.
 */
package ai.enjoy.business.event.flutter;

public enum DataSyncFlutterModuleEnum {
    /**
     * 未知
     */
    UNKNOWN,

    /**
     * 应用创建
     */
    CREATE,

    /**
     * 应用删除
     */
    DELETE,

    /**
     * 应用添加
     */
    ADD,

    /**
     * 生成流程从展示生成结果开始
     */
    FINALIZE,

    /**
     * 更新信息
     */
    UPDATE,

    /**
     * 解锁
     */
    UNLOCK,

    /**
     * 开启
     */
    ON,

    /**
     * 关闭
     */
    OFF,
    ;

    /**
     * 尝试通过类型名字来获取类型
     */
    public static DataSyncFlutterModuleEnum fromName(String moduleNameStr) {
        // Null and empty input give UNKNOWN without scanning the constants.
        if (moduleNameStr == null || moduleNameStr.isEmpty()) {
            return UNKNOWN;
        }

        String lowerCase = moduleNameStr.toLowerCase();
        for (DataSyncFlutterModuleEnum tmp : DataSyncFlutterModuleEnum.values()) {
            // equalsIgnoreCase makes the match case-insensitive: "delete" and "Delete" both return
            // DELETE, while "remove" falls through to UNKNOWN.
            if (tmp.name().equalsIgnoreCase(lowerCase)){
                return tmp;
            }
        }
        return UNKNOWN;
    }
}
