/*
 * Immutable holder for one interaction together with its resource list, location type, unlock
 * status and the intimacy step required next. Every field is nullable and defaults to null, except
 * isIconic, which defaults to false rather than the true used in CustomInteractivityVO and
 * InteractivityPlayVO. As a data class, its equality and copy compare every field, including both
 * lists.
 */
package ai.enjoy.net.api.interactivity

import ai.enjoy.net.api.common.IntimacyStepEnum
import ai.enjoy.net.api.common.LocationTypeEnum
import ai.enjoy.net.api.resource.ResourceContentDTO

data class InterActivityVO(
    /**
     * 互动id
     */
    val interactivityId: Long? = null,
    /**
     * 免费
     */
    val freeTry: Boolean? = null,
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
    val isIconic: Boolean? = false,
    /**
     * 代币
     */
    val costLove: Int? = null,
    /**
     * 资源列表
     */
    val resources: List<ResourceContentDTO>? = null,
    /**
     * 所在用户位置类型
     */
    val locationType: LocationTypeEnum? = null,
    /**
     * 下一个互动新出的陪伴程度
     */
    val nextStepNew: Boolean? = null,
    /**
     * 下一个互动要求的陪伴程度
     */
    val nextStep: IntimacyStepEnum? = null,
    /**
     * 约会场景名称
     */
    val customDateName: String? = null,
    /**
     * 互动解锁状态
     */
    val status: InteractivityAvailableStatusEnum? = null,
    /**
     * 相关埋点code
     */
    val code: List<Int>? = null,
)
