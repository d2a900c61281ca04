/*
 * Fixes the set of user action buttons. Each one gets its label words, an icon and a gradient
 * button style. The icon comes from an emoji, an icon-font string resource or a drawable. Because
 * this is an enum, the set and its declaration order are fixed at compile time, and callers read
 * the three properties straight from each constant. The labels are hard-coded English strings,
 * while most icons come from resources.
 */
package ai.enjoy.widgets.button

import ai.enjoy.R
import ai.enjoy.widgets.icon.IconType
import com.lornelio.ui.components.ThemeGradientButtonStyle

/**
 * Action buttons with their label, icon and style.
 */
enum class UserActionButtonVariant(
    val text: List<String>,
    val iconType: IconType,
    val style: ThemeGradientButtonStyle,
) {
    /**
     * This is the only entry whose icon is an emoji literal rather than a resource, and it shares
     * the Secondary style with Ghost.
     */
    RollEyes(
        text = listOf("Roll Eyes"),
        iconType = IconType.Emoji("🙄"),
        style = ThemeGradientButtonStyle.Secondary,
    ),
    Bar(
        text = listOf("Bar"),
        iconType = IconType.IconFont(R.string.bar_icon),
        style = ThemeGradientButtonStyle.Main,
    ),
    Gift(
        text = listOf("Gift"),
        iconType = IconType.IconFont(R.string.gift_icon),
        style = ThemeGradientButtonStyle.Main,
    ),
    /**
     * This is the only entry that uses a drawable resource for its icon, and the only one with the
     * Blue style.
     */
    Visit(
        text = listOf("Visit"),
        iconType = IconType.DrawableIcon(R.drawable.visit_icon),
        style = ThemeGradientButtonStyle.Blue,
    ),
    Outfit(
        text = listOf("Outfit"),
        iconType = IconType.IconFont(R.string.outfit_icon),
        style = ThemeGradientButtonStyle.Purple,
    ),
    /**
     * The seven entries from Recruit through Coparent all share the softGolden style.
     */
    Recruit(
        text = listOf("Recruit"),
        iconType = IconType.IconFont(R.string.outfit_icon),
        style = ThemeGradientButtonStyle.softGolden,
    ),
    Hug(
        text = listOf("Hug"),
        iconType = IconType.IconFont(R.string.hug_icon),
        style = ThemeGradientButtonStyle.softGolden,
    ),
    Custom(
        text = listOf("Custom"),
        iconType = IconType.IconFont(R.string.custom_icon),
        style = ThemeGradientButtonStyle.softGolden,
    ),
    Kiss(
        text = listOf("Kiss"),
        iconType = IconType.IconFont(R.string.kiss_icon),
        style = ThemeGradientButtonStyle.softGolden,
    ),
    Date(
        text = listOf("Date"),
        iconType = IconType.IconFont(R.string.date_icon),
        style = ThemeGradientButtonStyle.softGolden,
    ),
    /**
     * This is the only label given as two list elements, while every other entry holds a single
     * word.
     */
    HoldHands(
        text = listOf("Hold", "Hands"),
        iconType = IconType.IconFont(R.string.hold_hands_icon),
        style = ThemeGradientButtonStyle.softGolden,
    ),
    Coparent(
        text = listOf("Coparent"),
        iconType = IconType.IconFont(R.string.coparent_icon),
        style = ThemeGradientButtonStyle.softGolden,
    ),
    Ghost(
        text = listOf("Ghost"),
        iconType = IconType.IconFont(R.string.ghost_icon),
        style = ThemeGradientButtonStyle.Secondary,
    )
}
