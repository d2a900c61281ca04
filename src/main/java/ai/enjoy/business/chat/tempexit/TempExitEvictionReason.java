package ai.enjoy.business.chat.tempexit;

/**
 * 会话被淘汰原因。
 */
public enum TempExitEvictionReason {
    /** 超出会话数量上限。 */
    CAPACITY_LIMIT,
    /** 用户点关闭按钮主动清除。 */
    USER_DISMISS,
    /** 被同一同伴的新会话替换。 */
    REPLACED_BY_SAME_COMPANION,
    /** 状态异常。 */
    STATUS_ERROR,
}
