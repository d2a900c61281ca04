/*
 * Names user kinds, each carrying a lowercase string code.
 */
package ai.enjoy.net.api.common

enum class UserTypeEnum(val type:String) {

    NORMAL("normal"),
    COMPANION("companion"),
    COMPANION_ANIMATION("companion_animation"),
    PET("pet"),
    BABY("baby")
}
