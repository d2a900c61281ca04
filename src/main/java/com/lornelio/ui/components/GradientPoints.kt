package com.lornelio.ui.components

import androidx.compose.ui.geometry.Offset

/** 渐变起点和终点 */
internal data class GradientPoints(
    val start: Offset,
    val end: Offset
)
