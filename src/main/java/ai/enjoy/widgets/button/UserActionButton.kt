/*
 * Draws a 56dp square gradient button whose icon and, for some sizes, text lines come from a
 * UserActionButtonVariant. The composable does the drawing, and the two non-composable entry
 * points place it inside an existing ComposeView. The preview lays out every size and variant
 * combination.
 */
package ai.enjoy.widgets.button

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornelio.ui.components.ThemeGradientButton

/**
 * Shared label style for every text line: white, 10sp, semibold and centred.
 */
private val textStyle = TextStyle(
    color = Color.White,
    fontSize = 10.sp,
    lineHeight = 12.sp,
    fontWeight = FontWeight(600),
    textAlign = TextAlign.Center
)

/**
 * 在给定的 [view] 中显示用户操作按钮
 */
fun UserActionButton(
    view: ComposeView,
    variant: UserActionButtonVariant,
    size: UserActionButtonSize,
    onClick: () -> Unit
) {
    // setContent replaces whatever the view showed before, so calling this again swaps in a new
    // button.
    view.setContent {
        UserActionButton(
            variant = variant,
            size = size,
            onClick = onClick
        )
    }
}

@Composable
fun UserActionButton(
    variant: UserActionButtonVariant,
    size: UserActionButtonSize,
    onClick: () -> Unit
) {
    // Zero content padding lets the icon and labels use the full 56dp square.
    ThemeGradientButton(
        onClick = onClick,
        modifier = Modifier
            .width(56.dp)
            .height(56.dp),
        style = variant.style,
        contentPadding = PaddingValues(0.dp),
        content = {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon is 24dp, leaving room inside the 56dp button for the labels below it.
                variant.iconType.Icon(
                    modifier = Modifier
                        .width(24.dp)
                        .height(24.dp)
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Small shows the icon only. Big and Selected add one Text per entry of
                    // variant.text, stacked top to bottom.
                    when (size) {
                        UserActionButtonSize.Small -> {

                        }

                        UserActionButtonSize.Big, UserActionButtonSize.Selected -> {
                            variant.text.forEach {
                                Text(
                                    text = it,
                                    style = textStyle
                                )
                            }
                        }
                    }
                }
            }

        })
}

@Preview
@Composable
fun PreviewButtons() {
    LazyColumn {
        // Each size adds its own items block, so the list shows every variant once per size,
        // grouped by size.
        UserActionButtonSize.entries.forEach { size ->
            items(UserActionButtonVariant.entries.size) {
                val variant = UserActionButtonVariant.entries[it]
                UserActionButton(
                    variant = variant,
                    size = size,
                    onClick = {

                    }
                )
            }
        }
    }
}

/**
 * Extension form of the ComposeView entry point above, with the same effect.
 */
fun ComposeView.setUserActionButton(
    variant: UserActionButtonVariant,
    size: UserActionButtonSize,
    onClick: () -> Unit
) {
    setContent {
        UserActionButton(
            variant = variant,
            size = size,
            onClick = onClick
        )
    }
}
