/*
 * Groups, for one companion user, nullable lists of interactivity entries by category plus an
 * optional iconic type; every field defaults to null, and only stage can be reassigned.
 */
package ai.enjoy.net.api.interactivity

data class UserAvailableInterActivityVO(

    val companionUserId: Long? = null,

    var stage: List<InteractivityPlayVO>? = null,

    val action: List<CustomInteractivityVO>? = null,


    val custom: List<InterActivityVO>? = null,


    val interactivity: List<InterActivityVO>? = null,

    val store: List<StoreVO>? = null,

    val back: List<UserRelationBackVO>? = null,


    val iconicInteractivityType: InteractivityTypeEnum? = null,

    val ghost: List<InterActivityVO>? = null,

)
