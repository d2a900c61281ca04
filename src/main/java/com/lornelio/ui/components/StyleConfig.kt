package com.lornelio.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit

/** 样式配置 */
internal data class StyleConfig(
    val gradientColors: List<Color>,
    val textColor: Color,
    val fontSize: TextUnit,
    val innerShadow: InnerShadowConfig
)
