package com.lornelio.ui.components

import androidx.compose.ui.graphics.Color

/**
 * 主题渐变按钮的渐变颜色配置
 */
object ThemeGradientColors {
    // 主要按钮颜色 (#fbb371 → #7f3a15)
    val mainStart = Color(0xFFFBB371)
    val mainEnd = Color(0xFF7F3A15)

    // 次要按钮颜色 (#e7e7e7 → #a2a2a2)
    val secondaryStart = Color(0xFFE7E7E7)
    val secondaryEnd = Color(0xFFA2A2A2)

    // 充值按钮颜色 (#e96452 → #da3c31)
    val purchaseStart = Color(0xFFE96452)
    val purchaseEnd = Color(0xFFDA3C31)

    // 禁用状态颜色 (#e9e9e9 → #b8b8b8)
    val disabledStart = Color(0xFFE9E9E9)
    val disabledEnd = Color(0xFFB8B8B8)

    // 蓝色渐变颜色 (#b6eeff → #3b96e9)，80%透明度
    val blueStart = Color(0xCCB6EEFF)
    /**
     * Alpha byte 0xCC is 204/255, about 80%, so anything behind Blue and Purple buttons partly
     * shows through.
     */
    val blueEnd = Color(0xCC3B96E9)

    // 紫色渐变颜色 (#ff8aec → #a621fe)，80%透明度
    val purpleStart = Color(0xCCFF8AEC)
    val purpleEnd = Color(0xCCA621FE)

    // 线框颜色 (#fcfcfc) - 60%透明度
    val borderColor = Color(0xFFFCFCFC).copy(alpha = 0.6f)

    // 文字颜色
    val textWhite = Color(0xFFFFFFFF)  // #ffffff
    val textGray = Color(0xFF666666)   // #666666

    // 内阴影颜色
    val innerShadowColor = Color.White.copy(alpha = 0.3f)  // rgba(255,255,255,0.3)
    /**
     * Same white as InnerShadowColor but at 0.4 alpha, not 0.3; InnerShadowConfig defaults to the
     * 0.3 one.
     */
    val innerShadowColorSmall = Color.White.copy(alpha = 0.4f)  // rgba(255,255,255,0.4)
}
