package com.lornelio.ui.components

import androidx.compose.ui.graphics.Color

/**
 * 渐变按钮样式类型
 */
sealed class ThemeGradientButtonStyle {
    /** 主按钮 */
    object Main : ThemeGradientButtonStyle()

    /** 次要按钮 */
    object Secondary : ThemeGradientButtonStyle()

    /** 充值按钮 */
    object Purchase : ThemeGradientButtonStyle()

    /** 蓝色渐变 */
    data object Blue : ThemeGradientButtonStyle()

    /**
     * softGolden is a preset Custom value, not its own subtype, so a when over the style handles
     * it in the Custom branch.
     */
    companion object {
        /** 柔和金色渐变：#ffebb080 和 #55f8e0b8 (ARGB) */
        val softGolden = Custom(
            listOf(
                Color(0xFFEBB080),
                Color(0x55F8E0B8)
            )
        )
    }

    /** 紫色渐变 */
    data object Purple : ThemeGradientButtonStyle()

    /** 自定义渐变 */
    data class Custom(val colors: List<Color>) : ThemeGradientButtonStyle()
}
