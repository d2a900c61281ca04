package ai.enjoy.net.api.common;

public enum CompanionHistoryFilterTypeEnum {

    /**
     * Selects which companion list a history query returns.
     */
    MY, // 我的Companion
    PUBLIC_RECOMMEND, // 公共推荐Companion
    MY_PROGRESS, // 我的进度页
    MY_FAVOR, // 我收藏的Companion
}
