/*
 * Response data saying whether a user's interactivity started and, if not, why, plus its step,
 * participants, location and group. Every field is read-only and has a default, so a refusal needs
 * only isStart and errorMsg.
 */
package ai.enjoy.net.api.conversation

import ai.enjoy.net.api.common.LocationTypeEnum

/**
 * Only isStart and loverCost default to false and every other field to null, so a bare instance
 * reports "not started".
 */
data class UserStartInteractivityRespVO(
    //开始交互状态
    val isStart: Boolean = false,
    //不开始原因
    val errorMsg: String? = null,
    //参数
    val params: Map<String, Any>? = null,
    //是否是关键剧情
    val isIconic: Boolean? = null,
    val interactivityId: Long? = null,
    val interactivityName: String? = null,
    val interactivityType: String? = null,
    val nextStepName: String? = null,
    //对话角色
    val chatRole: ChatRoleEnum? = null,
    //单人聊天没有，群聊是则为某个人-1为ai，0为用户，其他为群聊的群成员id
    val companionUserId: Long? = null,
    val loverCount: Int? = null,
    val loverCost: Boolean = false,
    val stepMatch: Boolean? = null,
    val userInteractivityId: Long? = null,
    //群聊剧情选择参与人
    val companionUserIds: List<Long>? = null,
    //交互进行状态
    val status: UserInteractivityStatusEnum? = null,
    val locationId: Long? = null,
    val location: LocationTypeEnum? = null,
    val locationName: String? = null,
    val locationUrl: String? = null,
    //群聊ID
    val groupId: Long? = null
) {

    /**
     * These const strings are compile-time constants copied into each caller, so changing a value
     * needs callers rebuilt.
     */
    companion object {
        const val UN_SUBSCRIPTION = "nonSubscription"
        const val ERROR_STATUS = "errorStatus"
    }
}
