/*
 * Embeds an IconFontView glyph in Compose through AndroidView. A size-change callback records the
 * smaller side of the layout in state. When no fontSize is given, the update lambda uses that
 * recorded size as the text size. An explicit fontSize, converted with the current density, always
 * takes precedence.
 */
package ai.enjoy.widgets.icon

import ai.enjoy.widgets.IconFontView
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.Gravity
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import android.content.Context
import kotlin.math.min

@Composable
fun IconFontViewIcon(iconFont: IconType.IconFont, modifier: Modifier = Modifier, color: Color = Color.White, fontSize: Dp? = null) {
    val density = LocalDensity.current

    // Stays at 0 pixels until the first layout reports a size.
    val size = remember { mutableStateOf(0) }

    val modifier = modifier
        .onSizeChanged {
            size.value = min(it.width, it.height)
        }

    // Without a fontSize, the new view starts at 24 px until update applies the measured size.
    val factory = remember(iconFont, color, fontSize, density) {
        { context: Context ->
            val view = IconFontView(context)

            view.setText(iconFont.resId)
            view.setTextColor(color.toArgb())
            view.gravity = Gravity.CENTER
            view.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            view.setTextSize(COMPLEX_UNIT_PX, fontSize?.run { with(density) { this@run.toPx() } } ?: 24.0f)

            view
        }
    }


    // Reading size.value inside update makes a size change rerun it; for example, a 48x60 px
    // layout sets the text to 48 px.
    val update = remember(iconFont, color, fontSize, density) {
        { iconFontView: IconFontView ->
            iconFontView.setText(iconFont.resId)
            iconFontView.setTextColor(color.toArgb())

            val fontPxSize = fontSize?.run {
                with(density) {
                    this@run.toPx()
                }
            } ?: size.value.toFloat()


            // Skips the zero size seen before the first layout, so the 24 px default stays in
            // place.
            if (fontPxSize > 0.0f) {
                iconFontView.setTextSize(COMPLEX_UNIT_PX, fontPxSize)
            }
        }
    }

    AndroidView(
        factory = factory,
        modifier = modifier,
        update = update
    )

}
