/*
 * Defines the app's text styles as top-level values: BaseTextStyle sets font, 14sp size, 20sp line
 * height and white, and every other style is it, an alias of it, or a copy overriding some fields.
 * The objects at the end regroup those same values under other names.
 */
package ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** The app's fonts: the platform's sans-serif for text, its monospace for numbers. */
val AppFontFamily: FontFamily = FontFamily.SansSerif
@JvmField val appFontFamily: FontFamily = AppFontFamily
val TitleFontFamily: FontFamily = FontFamily.SansSerif
/**
 * Monospace digits share one width, so changing amounts keep their layout; only AmountTextStyle
 * uses it.
 */
val numberFontFamily: FontFamily = FontFamily.Monospace

object LitVideoTypography {
    /**
     * Returns the body font; TitleFontFamily is also SansSerif, so titles match it.
     */
    fun fontFamily(): FontFamily = AppFontFamily
}

// Text styles carry the dark look's text colours, so text stays readable where no colour is given. The button and
// label styles carry none: their text takes the colour of what holds it (a button's content colour).
private val Primary = Color.White
/**
 * Secondary is used by the secondary, description, caption and small styles; Tertiary only by the
 * hint style.
 */
private val Secondary = Color(0xFFB3B0BD)
private val Tertiary = Color(0xFF7E7A89)

@JvmField val BaseTextStyle = TextStyle(fontFamily = AppFontFamily, fontSize = 14.sp, lineHeight = 20.sp, color = Primary)
@JvmField val baseTextStyle = BaseTextStyle
@JvmField val BodyTextStyle = BaseTextStyle
@JvmField val bodyTextStyle = BodyTextStyle
val BodyStyle = BodyTextStyle
val LitBodyStyle = BodyTextStyle
val primaryTextStyle = BodyTextStyle
val secondaryTextStyle = BodyTextStyle.copy(color = Secondary)
val descriptionStyle = BodyTextStyle.copy(color = Secondary)
val emailStyle = BodyTextStyle.copy(fontWeight = FontWeight.Medium)
/**
 * Title and headline swap in TitleFontFamily and a heavier weight; this one keeps the base's white
 * but sets 18sp text on a 24sp line.
 */
@JvmField val TitleTextStyle = BaseTextStyle.copy(fontFamily = TitleFontFamily, fontSize = 18.sp, lineHeight = 24.sp, fontWeight = FontWeight.SemiBold)
@JvmField val titleTextStyle = TitleTextStyle
val TitleStyle = TitleTextStyle
val LitTitleStyle = TitleTextStyle
@JvmField val HeadlineTextStyle = BaseTextStyle.copy(fontFamily = TitleFontFamily, fontSize = 22.sp, lineHeight = 28.sp, fontWeight = FontWeight.Bold)
@JvmField val headlineTextStyle = HeadlineTextStyle
val SubtitleTextStyle = BaseTextStyle.copy(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.Medium)
@JvmField val ButtonTextStyle = BaseTextStyle.copy(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.SemiBold, color = Color.Unspecified)
@JvmField val buttonTextStyle = ButtonTextStyle
val LitButtonStyle = ButtonTextStyle
@JvmField val LabelTextStyle = BaseTextStyle.copy(fontSize = 12.sp, lineHeight = 16.sp, fontWeight = FontWeight.Medium, color = Color.Unspecified)
@JvmField val labelTextStyle = LabelTextStyle
@JvmField val CaptionTextStyle = BaseTextStyle.copy(fontSize = 12.sp, lineHeight = 16.sp, color = Secondary)
@JvmField val captionTextStyle = CaptionTextStyle
val CaptionStyle = CaptionTextStyle
@JvmField val SmallTextStyle = BaseTextStyle.copy(fontSize = 11.sp, lineHeight = 14.sp, color = Secondary)
@JvmField val smallTextStyle = SmallTextStyle
val tipTextStyle = SmallTextStyle
val InputTextStyle = BodyTextStyle
val FieldTextStyle = BodyTextStyle
val HintTextStyle = BodyTextStyle.copy(color = Tertiary)
/**
 * At 24sp this is the largest size in the file, above the 22sp headline.
 */
val AmountTextStyle = BaseTextStyle.copy(fontFamily = numberFontFamily, fontSize = 24.sp, lineHeight = 30.sp, fontWeight = FontWeight.Bold)
val AppTextStyle = BaseTextStyle

object AppTextStyles {
    val regular = BodyTextStyle
    val subtle = secondaryTextStyle
}

object AppTypography {
    /**
     * bodyMedium is a new Medium-weight copy, while the functions below return existing instances
     * unchanged.
     */
    val bodyMedium = BodyTextStyle.copy(fontWeight = FontWeight.Medium)
    fun body() = BodyTextStyle
    fun bodyStyle() = BodyTextStyle
    fun caption() = CaptionTextStyle
    fun noteStyle() = SmallTextStyle
    fun titleStyle() = TitleTextStyle
}

object ThemeTypography {
    val bodyLarge = SubtitleTextStyle.copy(fontWeight = FontWeight.Normal)
    val bodySmall = CaptionTextStyle
    @JvmStatic val bodyStyle = BodyTextStyle
}
