package com.lornelio.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 内阴影配置
 */
data class InnerShadowConfig(
    val offsetX: Dp = 0.dp,  // 水平偏移：0
    val offsetY: Dp = (-7).dp,  // 垂直偏移：-7（向上）
    val blurRadius: Dp = 11.dp,  // 模糊半径：11
    val color: Color = ThemeGradientColors.innerShadowColor  // rgba(255,255,255,0.3)
)
