/*
 * Lists the three size options a user action button can take.
 */
package ai.enjoy.widgets.button

enum class UserActionButtonSize {
    Small,
    Big,
    Selected
}
