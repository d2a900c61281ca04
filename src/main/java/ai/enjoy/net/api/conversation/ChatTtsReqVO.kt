/*
 * Holds a request to voice one piece of chat content, tied to a session, location and companion
 * user, with the scene, place, time zone and language fields optional and defaulting to null.
 */
package ai.enjoy.net.api.conversation

import ai.enjoy.net.api.common.LocationTypeEnum
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum

data class ChatTtsReqVO(
    val location: LocationTypeEnum,
    val sessionId: String,
    val scene: InteractivitySceneEnum? = null,
    val userLocationId: Long? = null,
    val userLocationAreaId: Long? = null,
    @Deprecated("")
    val roomId: Long? = null,
    val timeZone: String? = null,
    val language: String? = null,
    val content: String,
    val id: Long,
    val companionUserId: Long,
    val contentIndex: Int,
    /**是否做语音限制用 */
    val trialVoiceLimitExceeded: Boolean? = null,
)
