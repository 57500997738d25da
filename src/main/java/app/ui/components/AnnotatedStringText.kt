/*
 * Turns a template with numbered "%N$s" placeholders into an AnnotatedString and shows it as
 * clickable text. Each ChildDesign supplies the text, SpanStyle and tag that replace its
 * placeholder. buildChildDesignString lays these out, and AnnotatedStringText remembers the result
 * and maps a tap offset back to a child through the same tag. annotatedStringWithSpans walks
 * placeholders the same way but lets each ActionHandler write its own content into the builder.
 */
package app.ui.components

import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import ui.theme.LocalThemeColors

@Composable
fun AnnotatedStringText(
    modifier: Modifier,
    style: TextStyle = TextStyle(
        color = LocalThemeColors.current.cardBackground,
        fontSize = 13.sp,
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center,
        lineHeight = 15.32.sp
    ),
    mainString: String,
    vararg childDesign: ChildDesign
) {
    val annotatedString = remember(mainString, childDesign) {
        mainString.buildChildDesignString(*childDesign)
    }

    ClickableText(
        modifier = modifier,
        text = annotatedString,
        style = style,
        onClick = { offset ->
            childDesign.forEach { child ->
                val tag = child.annotatedTag ?: child.childString
                // The tag is derived exactly as buildChildDesignString chose it, so a tap inside a
                // child's text finds its annotation; every child whose tag covers the offset
                // fires, so children sharing a tag all run their actions.
                annotatedString
                    .getStringAnnotations(tag, offset, offset)
                    .firstOrNull()
                    ?.let {
                        child.clickAction?.invoke()
                    }
            }

        }
    )
}

// Replaces each "%N$s" placeholder in the string with the output of the matching handler.
fun String.annotatedStringWithSpans(vararg childDesign: ActionHandler): AnnotatedString {
    val s = this
    // Each handler matches the first occurrence of its own 1-based placeholder, and handlers
    // without one are dropped; the pairs stay in handler order, so the walk below expects
    // placeholders in the text in that same order.
    val actions: List<Pair<ActionHandler, Int>> = childDesign.mapIndexed { i, it ->
        it to (s.indexOf("%${i + 1}\$s"))
    }.filter { it.second != -1 }
    return buildAnnotatedString {
        var endIndex = 0
        if (actions.isEmpty()) {
            append(s)
        } else {
            actions.forEachIndexed { i, pair ->
                val (action, startIndex) = pair
                // Example: "Tap %1$s now" with one handler gives startIndex 4, so "Tap " is
                // appended, the handler writes its content, endIndex becomes 8, and " now" is
                // appended as the tail.
                if (startIndex != endIndex) {
                    val normal = s.substring(endIndex, startIndex)
                    append(normal)
                    endIndex = startIndex
                }
                action.handle(this)
                endIndex += ("%${i + 1}\$s").length
            }
            if (endIndex != s.length) {
                val normal = s.substring(endIndex)
                append(normal)
            }
        }
    }
}

// Replaces each "%N$s" placeholder with the styled, tagged text of the matching child.
fun String.buildChildDesignString(vararg childDesign: ChildDesign): AnnotatedString {
    val text = this

    // Sorting by position lets placeholders appear in any numeric order; a placeholder repeated in
    // the text is replaced only at its first occurrence.
    val actions: List<Pair<ChildDesign, Int>> = childDesign.mapIndexed { i, it ->
        it to (text.indexOf("%${i + 1}\$s"))
    }.filter { it.second != -1 }.sortedBy { it.second }

    return buildAnnotatedString {
        var endIndex = 0

        if (actions.isEmpty()) {
            append(text)
        } else {
            actions.forEachIndexed { i, pair ->
                if (pair.second != endIndex) {
                    val normal = text.substring(endIndex, pair.second)
                    append(normal)
                    endIndex = pair.second
                }
                // Only this substring's length is used, to skip past the placeholder; its text is
                // never appended.
                val childString = text.substring(pair.second, text.indexOf("\$s", pair.second) + 2)
                val child = pair.first
                val tag = child.annotatedTag ?: child.childString

                // Example: "Agree to %2$s and %1$s" with A for %1$s and B for %2$s puts B at 9 and
                // A at 18, giving "Agree to ", B's styled text, " and ", A's styled text, with
                // endIndex ending at 22.
                val styleIndex = pushStyle(child.spanStyle)
                try {
                    // The annotation carries the tag as both tag and value, which the click
                    // handler looks up; the finally blocks pop both entries even if append throws.
                    val annotationIndex = pushStringAnnotation(tag, tag)
                    try {
                        append(child.childString)
                    } finally {
                        pop(annotationIndex)
                    }
                } finally {
                    pop(styleIndex)
                }

                endIndex += childString.length
            }
            if (endIndex != text.length) {
                val normal = text.substring(endIndex)
                append(normal)
            }
        }
    }


}
