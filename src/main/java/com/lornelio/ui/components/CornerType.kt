package com.lornelio.ui.components

import androidx.compose.ui.unit.Dp

/**
 * 角类型：圆角或半径
 */
sealed class CornerType {
    /** 圆角 */
    object Rounded : CornerType()
    /** 自定义半径 */
    data class Radius(val value: Dp) : CornerType()
}
