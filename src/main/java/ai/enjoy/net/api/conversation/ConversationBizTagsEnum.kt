/*
 * Business tags for conversations, each with the exact string kept in value. The companion object
 * looks tags up by that string, turns raw tag collections into typed sets, and tests whether a
 * typed collection holds an action-style tag.
 */
package ai.enjoy.net.api.conversation

/**
 * category @会话业务标签
 */
enum class ConversationBizTagsEnum(val value: String) {
    expandTopic("ExpandTopic"),

    recentTopic("RecentTopic"),

    noResponse("NoResponse"),

    /**
     * 自动思考
     */
    rollsEye("RollsEye"),


    /**
     * 建议,点赞,点踩
     */
    feedback("Feedback"),

    autoAnswer("AutoAnswer"),

    /**
     * 打字,语音,图片聊天
     */
    selfTyped("Self-Typed"),

    /**
     * 陪伴长按头像机器人说话
     */
    longPressHead("LongPressHead"),

    /**
     * 备用答案
     */
    backupAnswer("BackupAnswer"),

    /**
     * 初次拜访打招呼答案超时
     */
    visitNoResponse("VisitNoResponse"),

    /**
     * 初次拜访打招呼答案不友好
     */
    visitReject("VisitReject"),

    /**
     * 一般陪聊
     */
    normal("Normal"),

    /**
     * 陪聊
     */
    `companion`("Companion"),

    autopilotPaid("AutopilotPaid"),

    /**
     * 冷回复
     */
    icyResponse("IcyResponse"),

    action("Action"),

    randomAction("RandomAction"),

    /**
     * 开场白
     */
    openingAction("OpeningAction"),

    addMoreLineAction("addMoreLineAction"),

    ;

    companion object {
        /**
         * Lookup by exact, case-sensitive value; strings matching no entry are absent.
         */
        private val bizTagsValueMap: Map<String, ConversationBizTagsEnum> = entries.associateBy { it.value }

        /**
         * The only tags containsActionBizTagTyped treats as action tags.
         */
        val actionBizTags: List<ConversationBizTagsEnum> =
            listOf(
                icyResponse,
                action,
                randomAction,
                openingAction,
                addMoreLineAction,
            )

        fun toTypedBizTags(tags: Collection<String>?): Set<ConversationBizTagsEnum> {
            // A null input yields just {normal}.
            if (tags == null) {
                return setOf(normal)
            }

            // Unknown strings are dropped, then normal is added unless companion is present:
            // ["Companion", "Action"] gives {companion, action}, ["Action"] gives {action,
            // normal}, ["x"] gives {normal}.
            return tags.mapNotNull { bizTagsValueMap[it] }.toMutableSet().also {
                if (!it.contains(companion)) {
                    it.add(normal)
                }
            }
        }

        /**
         * Null or empty receivers give false; otherwise returns true at the first tag found in
         * actionBizTags.
         */
        fun Collection<ConversationBizTagsEnum>?.containsActionBizTagTyped(): Boolean {
            if (!this.isNullOrEmpty()) {
                for (tag in this) {
                    if (actionBizTags.contains(tag)) {
                        return true
                    }
                }
            }

            return false
        }
    }
}
