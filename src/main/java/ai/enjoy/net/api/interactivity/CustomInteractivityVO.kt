/*
 * Immutable holder describing one interaction option, with every field nullable; when a value is
 * not passed, freeTry defaults to false, isIconic to true and the rest to null.
 */
package ai.enjoy.net.api.interactivity

data class CustomInteractivityVO(
    /**
     * id
     */
    val interactivityId: Long? = null,
    /**
     * 是否免费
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
    /**
     * 是否可以执行
     */
    val executable: Boolean? = null,
    /**
     * 消耗爱心数
     */
    val costLove: Int? = null,
)
