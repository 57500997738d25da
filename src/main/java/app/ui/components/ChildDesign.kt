/*
 * Appends one text segment to a Compose AnnotatedString builder. The segment is wrapped in its
 * span style and, when a non-empty tag is set, in a string annotation whose tag and value are both
 * that tag.
 */
package app.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle

/**
 * Styled piece of text, optionally tagged with a string annotation.
 */
data class ChildDesign(
    val childString: String,
    val spanStyle: SpanStyle = SpanStyle(),
    val annotatedTag: String? = null,
    val clickAction: (() -> Unit)? = null
) : ActionHandler {

    override fun handle(builder: AnnotatedString.Builder) {
        val styleIndex = builder.pushStyle(spanStyle)
        try {
            var tagIndex = -1
            // Null and empty tags both skip the annotation, so tagIndex stays -1 and the inner
            // finally pops nothing.
            if (!annotatedTag.isNullOrEmpty()) {
                val tagName = annotatedTag!!
                tagIndex = builder.pushStringAnnotation(tagName, tagName)
            }
            try {
                builder.append(childString)
            } finally {
                if (tagIndex != -1) {
                    builder.pop(tagIndex)
                }
            }
        } finally {
            // Pops run in reverse push order (annotation, then style), which keeps nesting correct
            // even if append throws.
            builder.pop(styleIndex)
        }
    }
}
