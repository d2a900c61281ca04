/*
 * Holds one conversation message as a flat response value whose properties are all nullable and
 * default to null, so a message can be built with only the fields that apply to it. Being a data
 * class, it gets value-based equality, toString and copy from its constructor properties.
 */
package ai.enjoy.net.api.conversation

import ai.enjoy.net.api.interactivity.InteractivityTypeEnum
import ai.enjoy.net.api.purchase.SubscriptionGoodsNameEnum
import java.sql.Timestamp

/**
 * Callers should use named arguments, since the constructor order is long and many neighbouring
 * properties share a type. The topic and customPhotoSuccess properties are marked deprecated, so
 * reading them draws compiler warnings.
 */
data class ConversationRespVO(
    val id: Long? = null,
    val userSubmitId: Long? = null,
    val role: ChatRoleEnum? = null,
    val addTime: Timestamp? = null,
    val type: ConversationTypeEnum? = null,
    val chatType: ConversationChatTypeEnum? = null,
    val interactivityType: InteractivityTypeEnum? = null,
    val content: String? = null,
    val contentIndex: Int? = null,
    val userId: Long? = null,
    val userName: String? = null,
    val fileUrl: String? = null,
    val filePath: String? = null,
    val fileDuration: Int? = null,
    @Deprecated("This field is deprecated")
    val topic: Boolean? = null,
    val useVoice: Boolean? = null,
    val useRollsEye: Boolean? = null,
    val useNoResponse: Boolean? = null,
    val nonActiveMilliseconds: Int? = null,
    val sessionRemainMsgCount: Long? = null,
    val companionUserId: Long?= null,
    @Deprecated("This field is deprecated")
    val customPhotoSuccess: Boolean? = null,
    val success: Boolean? = null,
    val contextGroupId: Long?= null,
    val contextGroupUserNames: List<String>? = null,
    val mysteryBoxImageGroup: String? = null,
    val sessionId: String? = null,
    val subscriptionLevel: SubscriptionGoodsNameEnum? = null,
    val isReachedVoiceLimit: Boolean? = null,        // 是否使用语音达到上限
    val customParams: Map<String, Any?>? = null,
    val bizTags: List<String>? = null,
    val groupId: Long? = null,
    val repliedUserId: Long? = null,
    val autopilotBalance: Int? = null,
    val toastMessage: String? = null,
    val locationOpening: Boolean? = null
)
