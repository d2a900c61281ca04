/*
 * Renders a Material3 button whose own container is transparent, set inside a Box that paints a
 * rounded gradient fill, an inner shadow and a 1dp border behind the button. ThemeGradientButton
 * gets colors and shadow settings from getStyleConfig and builds a clip shape from CornerType. It
 * then chains alpha, clip and drawGradientWithInnerShadow on the Box. The draw modifier works out
 * one corner radius in pixels and paints background, shadow, border and then the Box's children,
 * in that order. One MutableInteractionSource is shared by the Box and the Button, so the Button's
 * press state drives the Box's fade while the Button supplies ripple and clicks.
 */
package com.lornelio.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 主题渐变按钮组件
 *
 * 现代简约风格按钮，支持渐变背景和内阴影效果
 *
 * @param onClick 点击回调
 * @param modifier Modifier
 * @param style 按钮样式（决定渐变色和文字色）
 * @param type 圆角类型（全圆角或指定半径）
 * @param enabled 是否启用
 * @param contentPadding 内容内边距
 * @param content 按钮标签
 */
@Composable
fun ThemeGradientButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ThemeGradientButtonStyle = ThemeGradientButtonStyle.Main,
    type: CornerType = CornerType.Rounded,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
    content: @Composable () -> Unit
) {
    // This instance is also handed to the Button below, and remember keeps it across
    // recompositions; the Box can only see presses because both use the same source.
    val interactionSource = remember { MutableInteractionSource() }
    // True only while the Button reports an active press, which switches the animated alpha target
    // between 0.8 and 1.0.
    val isPressed by interactionSource.collectIsPressedAsState()

    // 按压动画：80% alpha
    val alpha by animateFloatAsState(
        targetValue = if (isPressed) 0.8f else 1.0f,
        label = "button_alpha"
    )

    // 根据样式获取颜色和尺寸
    val styleConfig = getStyleConfig(style, enabled)

    // 获取形状
    val shape = when (type) {
        is CornerType.Rounded -> RoundedCornerShape(50)
        is CornerType.Radius -> RoundedCornerShape(type.value)
    }

    // 渐变背景 + 内阴影 Box
    Box(
        modifier = modifier
            .alpha(alpha)
            .clip(shape)
            .drawGradientWithInnerShadow(
                gradientColors = styleConfig.gradientColors,
                innerShadow = styleConfig.innerShadow,
                cornerType = type,
                borderColor = ThemeGradientColors.borderColor
            ),
        contentAlignment = Alignment.Center
    ) {
        // 按钮（透明背景 + ripple 效果）
        Button(
            onClick = onClick,
            modifier = Modifier.fillMaxSize(),
            enabled = enabled,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
                contentColor = styleConfig.textColor,
                disabledContainerColor = Color.Transparent,
                disabledContentColor = styleConfig.textColor
            ),
            elevation = ButtonDefaults.buttonElevation(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                disabledElevation = 0.dp
            ),
            contentPadding = contentPadding,
            interactionSource = interactionSource
        ) {
            // The label picks up styleConfig.textColor as its content color whether or not the
            // button is enabled, because the enabled and disabled content colors are set to the
            // same value.
            content()
        }
    }
}

/**
 * 获取样式配置
 */
private fun getStyleConfig(style: ThemeGradientButtonStyle, enabled: Boolean): StyleConfig {
    // Only the Main branch reads enabled; every other style returns the same colors when disabled.
    // Purchase and Blue shift the shadow 5dp left with a 12dp blur, while the rest use no
    // horizontal shift and an 11dp blur.
    return when (style) {
        is ThemeGradientButtonStyle.Main -> {
            // When enabled is false, Main swaps its gradient pair for the disabled pair; the text
            // color stays white either way.
            StyleConfig(
                gradientColors = if (enabled) {
                    listOf(ThemeGradientColors.mainStart, ThemeGradientColors.mainEnd)
                } else {
                    listOf(ThemeGradientColors.disabledStart, ThemeGradientColors.disabledEnd)
                },
                textColor = ThemeGradientColors.textWhite,
                fontSize = 16.sp,
                innerShadow = InnerShadowConfig(
                    offsetX = 0.dp,
                    offsetY = (-7).dp,
                    blurRadius = 11.dp,
                    color = ThemeGradientColors.innerShadowColor
                )
            )
        }
        is ThemeGradientButtonStyle.Secondary -> {
            StyleConfig(
                gradientColors = listOf(ThemeGradientColors.secondaryStart, ThemeGradientColors.secondaryEnd),
                textColor = ThemeGradientColors.textGray,
                fontSize = 16.sp,
                innerShadow = InnerShadowConfig(
                    offsetX = 0.dp,
                    offsetY = (-7).dp,
                    blurRadius = 11.dp,
                    color = ThemeGradientColors.innerShadowColor
                )
            )
        }
        is ThemeGradientButtonStyle.Purchase -> {
            StyleConfig(
                gradientColors = listOf(ThemeGradientColors.purchaseStart, ThemeGradientColors.purchaseEnd),
                textColor = ThemeGradientColors.textWhite,
                fontSize = 12.sp,
                innerShadow = InnerShadowConfig(
                    offsetX = (-5).dp,
                    offsetY = (-7).dp,
                    blurRadius = 12.dp,
                    color = ThemeGradientColors.innerShadowColor
                )
            )
        }
        is ThemeGradientButtonStyle.Blue -> {
            StyleConfig(
                gradientColors = listOf(ThemeGradientColors.blueStart, ThemeGradientColors.blueEnd),
                textColor = ThemeGradientColors.textWhite,
                fontSize = 12.sp,
                innerShadow = InnerShadowConfig(
                    offsetX = (-5).dp,
                    offsetY = (-7).dp,
                    blurRadius = 12.dp,
                    color = ThemeGradientColors.innerShadowColor
                )
            )
        }
        is ThemeGradientButtonStyle.Purple -> {
            StyleConfig(
                gradientColors = listOf(ThemeGradientColors.purpleStart, ThemeGradientColors.purpleEnd),
                textColor = ThemeGradientColors.textWhite,
                fontSize = 16.sp,
                innerShadow = InnerShadowConfig(
                    offsetX = 0.dp,
                    offsetY = (-7).dp,
                    blurRadius = 11.dp,
                    color = ThemeGradientColors.innerShadowColor
                )
            )
        }
        is ThemeGradientButtonStyle.Custom -> {
            // The caller's list goes to Brush.linearGradient unchanged, so its size and order set
            // the color stops.
            StyleConfig(
                gradientColors = style.colors,
                textColor = ThemeGradientColors.textWhite,
                fontSize = 16.sp,
                innerShadow = InnerShadowConfig(
                    offsetX = 0.dp,
                    offsetY = (-7).dp,
                    blurRadius = 11.dp,
                    color = ThemeGradientColors.innerShadowColor
                )
            )
        }
    }
}

/**
 * 绘制渐变背景 + 内阴影
 */
private fun Modifier.drawGradientWithInnerShadow(
    gradientColors: List<Color>,
    innerShadow: InnerShadowConfig,
    cornerType: CornerType,
    borderColor: Color
) = drawWithContent {
    // size is the Box's laid-out size in pixels. For Rounded, the radius is half the shorter side,
    // e.g. 200x48 gives 24px, which matches the RoundedCornerShape(50) used for clipping.
    val width = size.width
    val height = size.height
    // 圆形按钮使用最大圆角
    val cornerRadius = when (cornerType) {
        is CornerType.Rounded -> minOf(width, height) / 2f
        is CornerType.Radius -> cornerType.value.toPx()
    }

    // 绘制渐变背景
    drawGradientBackground(
        gradientColors = gradientColors,
        width = width,
        height = height,
        cornerRadius = cornerRadius
    )

    // 绘制内阴影
    drawInnerShadow(
        innerShadow = innerShadow,
        width = width,
        height = height,
        cornerRadius = cornerRadius
    )

    // 绘制边框
    drawRoundRect(
        color = borderColor,
        topLeft = Offset.Zero,
        size = Size(width, height),
        cornerRadius = CornerRadius(cornerRadius),
        style = Stroke(width = 1.dp.toPx())
    )

    // 绘制内容
    drawContent()
}

/**
 * 绘制渐变背景
 */
private fun DrawScope.drawGradientBackground(
    gradientColors: List<Color>,
    width: Float,
    height: Float,
    cornerRadius: Float
) {
    // In screen coordinates y grows downward, so -30 degrees runs the gradient from lower left
    // toward upper right.
    val angle = -30.0
    // Converts to about -0.5236 radians, the unit that kotlin.math cos and sin expect.
    val angleRad = Math.toRadians(angle)

    val gradientPoints = calculateGradientPoints(width, height, angleRad)

    drawRoundRect(
        brush = Brush.linearGradient(
            colors = gradientColors,
            start = gradientPoints.start,
            end = gradientPoints.end
        ),
        topLeft = Offset.Zero,
        size = Size(width, height),
        cornerRadius = CornerRadius(cornerRadius)
    )
}

/**
 * 计算渐变点
 */
private fun calculateGradientPoints(
    width: Float,
    height: Float,
    angleRad: Double
): GradientPoints {
    val centerX = width / 2
    val centerY = height / 2
    // Half the length of the box's projection onto the gradient direction, so the ends reach lines
    // through opposite corners and the colors span the whole box. abs keeps it positive for
    // negative angles. Example for 200x48: (200*0.866 + 48*0.5)/2 ≈ 98.6.
    val diagonalLength = (width * kotlin.math.abs(kotlin.math.cos(angleRad).toFloat()) +
            height * kotlin.math.abs(kotlin.math.sin(angleRad).toFloat())) / 2

    // Start and end mirror each other through the center. Continuing the 200x48 example, start ≈
    // (14.6, 73.3) and end ≈ (185.4, -25.3), both outside the box.
    return GradientPoints(
        start = Offset(
            x = centerX - diagonalLength * kotlin.math.cos(angleRad).toFloat(),
            y = centerY - diagonalLength * kotlin.math.sin(angleRad).toFloat()
        ),
        end = Offset(
            x = centerX + diagonalLength * kotlin.math.cos(angleRad).toFloat(),
            y = centerY + diagonalLength * kotlin.math.sin(angleRad).toFloat()
        )
    )
}

/**
 * 绘制内阴影
 */
private fun DrawScope.drawInnerShadow(
    innerShadow: InnerShadowConfig,
    width: Float,
    height: Float,
    cornerRadius: Float
) {
    // Draws on the underlying canvas because setShadowLayer is only on the framework Paint, which
    // asFrameworkPaint exposes. A new Paint is made on each draw pass, so no shadow state carries
    // over between frames.
    val canvas = drawContext.canvas
    val paint = Paint()
    val frameworkPaint = paint.asFrameworkPaint()

    // The path's corners are tighter than the clip shape by 4dp, floored at zero. For example, at
    // density 2 a 24px radius becomes 24 - 8 = 16px, and a radius under 8px becomes square
    // corners.
    val insetAmount = 4.dp.toPx()
    val insetRoundRect = cornerRadius - insetAmount

    val path = Path().apply {
        addRoundRect(
            RoundRect(
                rect = Rect(Offset.Zero, Size(width, height)),
                cornerRadius = CornerRadius(insetRoundRect.coerceAtLeast(0f))
            )
        )
    }

    // Save and restore bracket the clip, so the border and content drawn afterward are not limited
    // to this path.
    canvas.save()
    canvas.clipPath(path)

    // 绘制内阴影
    frameworkPaint.color = android.graphics.Color.TRANSPARENT
    // The paint color is transparent, so the path fill adds no color of its own. Only the shadow
    // is produced, blurred by blurRadius and moved by the offsets; a negative offsetY moves it
    // upward.
    frameworkPaint.setShadowLayer(
        innerShadow.blurRadius.toPx(),
        innerShadow.offsetX.toPx(),
        innerShadow.offsetY.toPx(),
        innerShadow.color.toArgb()
    )

    // DstOut paints nothing of the source. It scales the alpha already on the canvas by one minus
    // the source alpha, so the gradient beneath is thinned wherever coverage falls.
    paint.blendMode = BlendMode.DstOut
    canvas.drawPath(path, paint)
    // Pops the clip pushed by save. It must run before the border is stroked, or the border would
    // be cut to the inset path.
    canvas.restore()

    // 清理阴影
    frameworkPaint.clearShadowLayer()
}
