/*
 * Shows an emoji icon as plain Compose text, with the caller's modifier.
 */
package ai.enjoy.widgets.icon

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun EmojiIcon(emoji: IconType.Emoji, modifier: Modifier = Modifier) {

    Text(emoji.emoji, modifier = modifier)
}
