/*
 * Constant names are lowercase, so each name equals its scene string.
 */
package ai.enjoy.net.api.interactivity

enum class InteractivitySceneEnum(val scene: String) {
    normal("normal"), date("date")
}
