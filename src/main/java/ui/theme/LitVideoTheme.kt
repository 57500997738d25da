/*
 * Wraps content in the app theme. It makes both system bars transparent with light icons, forces
 * night mode on the current configuration, and provides both brush palettes, a font scale fixed at
 * 1, the app font family and a default content colour, then runs MaterialTheme.
 */
package ui.theme

import android.app.Activity
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.core.view.ViewCompat

/**
 * LitVideo 主题
 */
@Suppress("DEPRECATION")
@Composable
fun LitVideoTheme(
    content: @Composable () -> Unit
) {

    val view = LocalView.current
    // Skipped in edit mode. Elsewhere view.context must be an Activity, or the cast throws.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar settings are applied
        // again on each recomposition.
        SideEffect {
            (view.context as Activity).window.statusBarColor =
                Color.Transparent.toArgb()
            (view.context as Activity).window.navigationBarColor =
                Color.Transparent.toArgb()
            // False asks for light icons, which suit the transparent bars over dark content.
            ViewCompat.getWindowInsetsController(view)?.isAppearanceLightStatusBars = false
            ViewCompat.getWindowInsetsController(view)?.isAppearanceLightNavigationBars = false

        }
    }
    // 强制使用夜间模式配置
    val configuration = LocalConfiguration.current
    // This assignment sets the whole field, so the UI type bits are cleared and only the night
    // flag is left.
    configuration.uiMode = 0x20

    // LocalAppColors itself is not provided here, so the content colour comes from an outer
    // provider or the AppColors defaults.
    CompositionLocalProvider(
        LightPalette provides DefaultLightPalette,
        AngularPalette provides DefaultAngularPalette,
        // 固定字体缩放，不跟随系统设置
        LocalDensity provides Density(
            density = LocalDensity.current.density,
            fontScale = 1f,
        ),
        LocalTextStyle provides TextStyle(
            fontFamily = LitVideoTypography.fontFamily()
        ),
        // Text and icons given no colour take the content colour: the dark look's text colour.
        LocalContentColor provides LocalAppColors.current.onBackground,
    ) {
        // MaterialTheme keeps its default colour scheme and typography. Only the locals above are
        // changed.
        MaterialTheme(content = content)
    }
}
