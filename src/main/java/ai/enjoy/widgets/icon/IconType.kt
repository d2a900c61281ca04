/*
 * Models the sources an icon can come from as a closed set of variants, each of which draws itself
 * through Icon, so callers can render any IconType without branching on its kind.
 */
package ai.enjoy.widgets.icon

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

sealed interface IconType {

    @Composable
    fun Icon(modifier: Modifier = Modifier)


    data class IconFont(
        val resId: Int,
    ) : IconType {
        @Composable
        override fun Icon(modifier: Modifier) {
            IconFontViewIcon(this, modifier)
        }
    }

    data class DrawableIcon(val resId: Int) : IconType {
        @Composable
        override fun Icon(modifier: Modifier) {
            // Loads resId with painterResource, so it must name a drawable resource; the content
            // description is always the fixed text Icon.
            Image(painterResource(resId), "Icon", modifier)
        }
    }

    data class Emoji(
        val emoji: String,
    ) : IconType {
        @Composable
        override fun Icon(modifier: Modifier) {
            EmojiIcon(this, modifier)
        }
    }
}
