/*
 * Immutable holder for an interaction's play result, which pairs errorType with the identity
 * fields; freeTry defaults to false, isIconic to true and the rest to null.
 */
package ai.enjoy.net.api.interactivity

import ai.enjoy.net.api.common.InteractivityErrorTypeEnum

data class InteractivityPlayVO(
    /**
     * 互动id
     */
    val interactivityId: Long? = null,
    /**
     * 免费
     */
    val freeTry: Boolean? = false,
    /**
     * 名称
     */
    val name: String? = null,
    /**
     * 互动类型
     */
    val type: InteractivityTypeEnum? = null,
    /**
     * 是否加心
     */
    val isIconic: Boolean? = true,
    val errorType: InteractivityErrorTypeEnum? = null,
)
