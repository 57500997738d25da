package app.ui.component

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import ui.theme.numberFontFamily

/**
 * A figure (points, amounts) on one line in the app's number font.
 */
@Composable
fun DisplayText(
    text: String,
    fontSize: TextUnit,
    color: Color,
    fontWeight: FontWeight
) {
    Text(
        text = text,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = numberFontFamily,
        maxLines = 1
    )
}
