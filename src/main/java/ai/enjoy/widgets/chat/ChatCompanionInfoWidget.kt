/*
 * Draws a companion's info header in Compose: a clickable full-width row whose left column shows
 * the name beside a slot that the state fills, then a line of profession, step and level next to a
 * level progress bar. The composable reads every value and the click handler from the single
 * ChatInfoWidgetState it is given. A plain overload puts the same widget into a ComposeView for
 * view-based screens. The preview stacks three companion states whose progress values are 0.0,
 * 50.0 and 100.0.
 */
package ai.enjoy.widgets.chat

import ai.enjoy.widgets.common.Step
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ChatInfoWidget(state: ChatInfoWidgetState) {
    // The whole row takes the click, so a tap anywhere on the name, the subtitle or the bar runs
    // state.onClick.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = Color.Transparent)
            .clickable(
                onClick = state.onClick
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f lets this column take all the width the row has left after its other children.
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With fill set to false the name uses only the width it needs, up to what
                // remains, so the Header slot after it keeps its space when the name is long.
                Text(
                    text = state.companionName,
                    modifier = Modifier
                        .weight(1f, false),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )

                /**
                 * 插槽
                 */
                state.Header()
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // For example, profession "Hollywood" and level 3 give "Hollywood | <step text> |
                // LV3"; a Long level prints without a suffix.
                Text(
                    text = "${state.profession} | ${state.step.displayText} | LV${state.level}",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Light,
                )

                // The fixed 80dp width bounds how wide the progress bar can draw, whatever its
                // progress value.
                Box(
                    modifier = Modifier
                        .width(80.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    LevelProgressBar(state.levelProgressBarState)
                }
            }
        }
    }
}

/**
 * Calling setContent again on the same view replaces its earlier composition with one built from
 * the new state.
 */
fun ChatInfoWidget(view: ComposeView, state: ChatInfoWidgetState) {
    view.setContent {
        ChatInfoWidget(state)
    }
}

@Preview
@Composable
fun Preview() {
    // The three samples differ only in name text, progress value and level, so the bar can be
    // compared at empty, half and full.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        ChatInfoWidget(
            ChatInfoWidgetState.CompanionState(
                "Empty Progress",
                "Buzzing",
                profession = "Hollywood",
                step = Step.Acquaintance,
                levelProgressBarState = LevelProgressBarState.percent(0.0),
                level = 0L,
                onClick = {}
            )
        )

        ChatInfoWidget(
            ChatInfoWidgetState.CompanionState(
                "Half Progress",
                "Buzzing",
                profession = "Hollywood",
                step = Step.Acquaintance,
                levelProgressBarState = LevelProgressBarState.percent(50.0),
                level = 3L,
                onClick = {}
            )
        )

        ChatInfoWidget(
            ChatInfoWidgetState.CompanionState(
                "Full Progress",
                "Buzzing",
                profession = "Hollywood",
                step = Step.Acquaintance,
                levelProgressBarState = LevelProgressBarState.percent(100.0),
                level = 6L,
                onClick = {}
            )
        )
    }
}
