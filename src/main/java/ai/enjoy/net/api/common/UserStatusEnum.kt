/*
 * Lists user account states, each paired with its lowercase string code.
 */
package ai.enjoy.net.api.common

enum class UserStatusEnum(val status:String) {
    /** 未激活 */
    NONACTIVE("nonactive"),
    /** 可用 */
    NORMAL("normal"),
    /** 弃用 */
    UNUSED("unused"),
    /** 离线 */
    OFFLINE("offline");
}
