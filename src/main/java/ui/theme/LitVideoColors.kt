/*
 * Defines the app's Compose colours. LitVideoColors is a set of gradient brushes, with a linear
 * palette and a sweep palette built from four shared base colours. AppColors is a set of solid
 * dark colours with many alias getters. Static composition locals hold each set, and LitVideoTheme
 * provides both palettes. Extra alias locals and accessor objects all return the same two locals,
 * so screens written against any of those names read one source.
 */
package ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/**
 * Each derived getter returns a constructor brush, so changing one slot changes all its aliases.
 * For example, primaryGradient and buttonGradient are both primary.
 */
class LitVideoColors(
    val primary: Brush, val primarySecond: Brush, val primaryDerivative: Brush, val primaryDerivative2: Brush,
    val angularPrimary: Brush,
    val primaryText: Brush, // 主文字色
    val white: Brush,
    val itemBg: Brush // item背景色
) {
    val primaryGradient: Brush get() = primary
    val buttonGradient: Brush get() = primary
    val angularPrimaryBrush: Brush get() = angularPrimary
    val amountGradient: Brush get() = primaryDerivative
    val highlightBrush: Brush get() = primarySecond
    val border: Brush get() = primaryDerivative2
    val text: Brush get() = primaryText
}

/**
 * Shared by both palettes and by the AppColors defaults.
 */
private val Violet = Color(0xFF8B5CF6)
private val Pink = Color(0xFFEC4899)
private val Amber = Color(0xFFFFB84D)
private val Cyan = Color(0xFF22D3EE)

/**
 * Every slot is a two-stop horizontal gradient except angularPrimary, which is already a sweep,
 * and the two solid slots.
 */
val DefaultLightPalette = LitVideoColors(
    primary = Brush.horizontalGradient(listOf(Violet, Pink)),
    primarySecond = Brush.horizontalGradient(listOf(Pink, Amber)),
    primaryDerivative = Brush.horizontalGradient(listOf(Amber, Pink)),
    primaryDerivative2 = Brush.horizontalGradient(listOf(Cyan, Violet)),
    angularPrimary = Brush.sweepGradient(listOf(Violet, Pink, Violet)),
    primaryText = Brush.horizontalGradient(listOf(Color(0xFFC4B5FD), Color(0xFFF9A8D4))),
    white = SolidColor(Color.White),
    itemBg = SolidColor(Color(0xFF1F1A2A)),
)

/** The same palette with every gradient turned around its centre. */
val DefaultAngularPalette = LitVideoColors(
    primary = Brush.sweepGradient(listOf(Violet, Pink, Violet)),
    primarySecond = Brush.sweepGradient(listOf(Pink, Amber, Pink)),
    primaryDerivative = Brush.sweepGradient(listOf(Amber, Pink, Amber)),
    primaryDerivative2 = Brush.sweepGradient(listOf(Cyan, Violet, Cyan)),
    angularPrimary = Brush.sweepGradient(listOf(Violet, Pink, Violet)),
    primaryText = Brush.sweepGradient(listOf(Color(0xFFC4B5FD), Color(0xFFF9A8D4), Color(0xFFC4B5FD))),
    white = SolidColor(Color.White),
    itemBg = SolidColor(Color(0xFF1F1A2A)),
)

/**
 * Static locals: providing a new value recomposes the whole subtree below, and readers with no
 * provider get the default palette.
 */
val LightPalette = staticCompositionLocalOf { DefaultLightPalette }
val AngularPalette = staticCompositionLocalOf { DefaultAngularPalette }

/** The brush sets the screens read under several names are the one light palette. */
val LocalAppBrushes get() = LightPalette
val LocalAppGradients get() = LightPalette
val LocalLitVideoGradients get() = LightPalette
val LocalExtendedColors get() = LightPalette
/**
 * Reads the default palette directly, not the local, so a provided palette does not change it.
 */
val primaryGradient: Brush get() = DefaultLightPalette.primary

/** Colour slots read as packed ARGB longs by screens written in compiled form. */
interface ThemeColors {
    /**
     * Read through AppColors, which returns the packed value of textTertiary and textPrimary.
     */
    fun getEmpty(): Long
    fun getPrimaryText(): Long
}

/**
 * Solid colours of the dark look.
 */
class AppColors(
    val primary: Color = Violet,
    val primaryPressed: Color = Color(0xFF6D44D8),
    val accent: Color = Pink,
    val background: Color = Color(0xFF0E0B14),
    val surface: Color = Color(0xFF1C1826),
    val cardBackground: Color = Color(0xFF221D2E),
    val dialogBackground: Color = Color(0xFF231E2F),
    val sheetBackground: Color = Color(0xFF1C1826),
    val itemBg: Color = Color(0xFF1F1A2A),
    val tabBackground: Color = Color(0xFF1F1A2A),
    val textPrimary: Color = Color.White,
    val textSecondary: Color = Color(0xFFB3B0BD),
    val textTertiary: Color = Color(0xFF7E7A89),
    val textDisabled: Color = Color(0xFF5C5866),
    val divider: Color = Color(0xFF2E2939),
    val outline: Color = Color(0xFF3A3446),
    val error: Color = Color(0xFFFF5A5F),
    val disabled: Color = Color(0xFF4A4555),
    val black2A1F2B: Color = Color(0xFF2A1F2B),
    val blue18AFF: Color = Color(0xFF18AFFF),
) : ThemeColors {
    /**
     * All aliases are computed from the constructor values, so an instance built with a different
     * textPrimary changes text, onBackground, onSurface and the other aliases together.
     */
    val white: Color get() = Color.White
    val onBackground: Color get() = textPrimary
    val onSurface: Color get() = textPrimary
    val text: Color get() = textPrimary
    val textColor: Color get() = textPrimary
    val bodyText: Color get() = textPrimary
    val primaryText: Color get() = textPrimary
    val secondaryText: Color get() = textSecondary
    val icon: Color get() = textSecondary
    val inputTextColor: Color get() = textPrimary
    val placeholderColor: Color get() = textTertiary
    val cursor: Color get() = primary
    val focusedBorderColor: Color get() = primary
    val unfocusedBorderColor: Color get() = outline
    val border: Color get() = outline
    val tipsColor: Color get() = error
    val backgroundColor: Color get() = background
    val backgroundWidget: Color get() = surface
    val itemBackground: Color get() = itemBg
    val buttonContainer: Color get() = primary
    val buttonContent: Color get() = Color.White
    val buttonText: Color get() = Color.White
    /**
     * Taken from DefaultLightPalette, not from LightPalette.current.
     */
    val primaryBrush: Brush get() = DefaultLightPalette.primary
    val buttonGradient: Brush get() = DefaultLightPalette.buttonGradient

    fun textColor(): Color = textPrimary
    fun hintColor(): Color = textTertiary
    fun dividerColor(): Color = divider
    fun titleTextColor(): Color = textPrimary
    fun secondaryTextColor(): Color = textSecondary
    fun confirmTextColor(): Color = primary
    fun dialogBackgroundColor(): Color = dialogBackground
    fun progressColor(): Color = primary
    /**
     * Color.value is Compose's packed 64-bit form, and toLong keeps those bits. For an sRGB colour
     * the ARGB sits in the upper 32 bits.
     */
    override fun getEmpty(): Long = textTertiary.value.toLong()
    override fun getPrimaryText(): Long = textPrimary.value.toLong()
}

/**
 * With no provider, readers get AppColors with every default.
 */
val LocalAppColors = staticCompositionLocalOf { AppColors() }

/** The colour set of the shared top bars, which draw their titles in its item colour: the text colour here. */
val LocalBarColors = staticCompositionLocalOf { AppColors(itemBg = Color.White) }

/** The colour sets the screens read under several names are the one [LocalAppColors]. */
val LocalThemeColors get() = LocalAppColors
/**
 * These getters return the same local object as LocalAppColors, so providing any one of them
 * provides all of them.
 */
val LocalLitVideoColors get() = LocalAppColors
val LocalColors get() = LocalAppColors
val LocalLitVideoSurfaces get() = LocalAppColors
val LocalThemeColorSet get() = LocalAppColors

object AppTheme {
    val colors: AppColors
        /**
         * Read-only composable, so it can be read inside composables without starting its own
         * group.
         */
        @Composable @ReadOnlyComposable get() = LocalAppColors.current
}

object ThemeLocals {
    /**
     * JvmStatic lets Java call this on the class. localColors needs the object instance.
     */
    @JvmStatic
    fun getLocalColors(): ProvidableCompositionLocal<AppColors> = LocalAppColors
    fun localColors(): ProvidableCompositionLocal<AppColors> = LocalAppColors
}

object AppThemeLocal {
    fun localAppColors(): ProvidableCompositionLocal<AppColors> = LocalAppColors
}
