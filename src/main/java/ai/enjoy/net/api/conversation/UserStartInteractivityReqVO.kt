/*
 * Carries the parameters of a request to start an interactivity between a user and a companion
 * user, and is Serializable.
 */
package ai.enjoy.net.api.conversation

import ai.enjoy.net.api.common.LocationTypeEnum
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum
import java.io.Serializable

/**
 * Only companionUserId, interactivityType and territory lack defaults, so they are required; all
 * other fields default to null or false. Some fields are var and others val, so only the var ones
 * can be changed after construction.
 */
data class UserStartInteractivityReqVO (
    var companionUserId: Long,
    var interactivityType: InteractivityTypeEnum,
    var chatRole: ChatRoleEnum? = null,
    var territory: String,
    var freeTry: Boolean = false,
    var locationType: LocationTypeEnum? = null,
    val conversationSessionId: String? = null,
    var scene: InteractivitySceneEnum? = null,
    val userInteractivityId: Long? = null,
    val requireSubscribe: Boolean = false,
    val language: String? = null,
    val customParams: Map<String, Any>? = null,
    val imagePath: String? = null,
    val userLocationId: Long? = null, // 用户位置ID
    val locationId: Long? = null, // 地点互动id
    val roomId: Long? = null, // 房间ID
    val groupId: Long? = null, // 群组ID
    val isRomanceLine: Boolean? = null, // 是否罗曼线
) : Serializable
