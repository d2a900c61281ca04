/*
 * Shows progress through the current level as a rounded horizontal track with a partial fill,
 * followed by a score label. The fill fraction comes from where the state's current score sits
 * between the level's minimum and maximum scores. The track is weighted, so it takes whatever
 * width the label leaves after being measured at its own size.
 */
package ai.enjoy.widgets.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LevelProgressBar(
    state: LevelProgressBarState,
    modifier: Modifier = Modifier
) {
    // Maps the score into the level's range: for example, min 100, max 200 and score 150 give 0.5,
    // while a score of 250 gives 1.5, clamped to 1, and a score below min clamps to 0.
    val progress = if (state.currentLevelMaxScore - state.currentLevelMinScore > 0) {
        ((state.currentLevelScore - state.currentLevelMinScore).toFloat() /
         (state.currentLevelMaxScore - state.currentLevelMinScore).toFloat()).coerceIn(0f, 1f)
    } else {
        // A zero or negative span, where max is not above min, yields an empty bar instead of a
        // division by zero.
        0f
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 进度条
        Box(
            modifier = Modifier
                .weight(1f)
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color.White.copy(alpha = 0.2f))
        ) {
            // The fill spans the progress fraction of the track's width, so at progress 0 it has
            // no width and leaves only the translucent track visible.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(progress)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color(0xFFFFD700))
            )
        }

        // 分数显示
        Text(
            text = "${state.currentLevelScore}/${state.currentLevelMaxScore}",
            modifier = Modifier.padding(start = 8.dp),
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Normal
        )
    }
}
