package ui.theme

import androidx.compose.ui.graphics.Brush

/**
 * Every colour is a Brush, so gradients and solid fills share one type.
 */
class LitVideoColors(
    val primary: Brush, val primarySecond: Brush, val primaryDerivative: Brush, val primaryDerivative2: Brush,
    val angularPrimary: Brush,
    val primaryText: Brush, // 主文字色
    val white: Brush,
    val itemBg: Brush // item背景色
)
