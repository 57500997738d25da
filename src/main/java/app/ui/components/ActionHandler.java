/*
 * Single-method callback that receives an AnnotatedString.Builder to act on.
 */
package app.ui.components;

import androidx.compose.ui.text.AnnotatedString;

public interface ActionHandler {
    void handle(AnnotatedString.Builder event);
}
