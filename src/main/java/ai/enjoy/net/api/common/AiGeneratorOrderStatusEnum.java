/*
 * Order lifecycle states for AI generation, with two fixed groupings of them.
 */
package ai.enjoy.net.api.common;

import java.util.List;

public enum AiGeneratorOrderStatusEnum {
    INIT,           // 初始化
    PROGRESS,       // 处理中
    FINISH,         // 已经完成
    CONFIRM,
    FAILED,
    UNLINKED,
    OFFLINE;

    /**
     * List.of returns an unmodifiable list; FINISH belongs both here and in unConfirmedList.
     */
    public static List<AiGeneratorOrderStatusEnum> successList(){
        return List.of(FINISH,CONFIRM);
    }

    /**
     * Covers INIT, PROGRESS and FINISH; CONFIRM, FAILED, UNLINKED and OFFLINE are all outside it.
     */
    public static List<AiGeneratorOrderStatusEnum> unConfirmedList(){
        return List.of(INIT,PROGRESS,FINISH);
    }
}
