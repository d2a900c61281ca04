/*
 * Renders a small pill-shaped label with 10sp medium-weight text centred in a box that always has
 * a rounded background and gains a 1dp rounded border only when a border colour is passed.
 */
package ai.enjoy.widgets.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ChatTag(
    text: String,
    textColor: Color,
    backgroundColor: Color,
    borderColor: Color? = null
) {
    // Modifier order matters here: the background covers the whole box, the padding then shrinks
    // the area, so any border is drawn 8dp/2dp inside the background edge and adds its own
    // padding, giving the text 16dp/4dp of inset with a border but 8dp/2dp without.
    Box(
        modifier = Modifier
            .background(backgroundColor, RoundedCornerShape(18.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp)
            .then(
                if (borderColor != null) Modifier.border(
                    1.dp,
                    borderColor,
                    RoundedCornerShape(18.dp)
                )
                    .padding(horizontal = 8.dp, vertical = 2.dp)
                else Modifier
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
