/*
 * Shows one of three views for a UiState inside a single Box: a centered spinner while loading,
 * the caller's content with the loaded data on success, and the shared error page on error. The
 * retry callback is only wired to the error page, and the caller re-supplies state after each
 * change.
 */
package app.home.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ui.components.defaultErrorPage

@Composable
fun <T> GalleryClassStateContent(
    modifier: Modifier = Modifier.fillMaxWidth().fillMaxHeight(),
    state: UiState<T>,
    onRetry: () -> Unit,
    content: @Composable BoxScope.(T) -> Unit
) {
    Box(
        modifier = modifier
    ) {
        when (state) {
            is UiState.Loading -> {
                // matchParentSize makes the spinner layer take the outer Box's size without adding
                // to its measured size, so the indicator centers within whatever area the caller's
                // modifier gives.
                Box(
                    modifier = Modifier.matchParentSize()
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(26.dp).align(Alignment.Center),
                        color = Color.White.copy(alpha = 0.6f),
                        strokeWidth = 4.dp
                    )
                }
            }
            is UiState.Success -> {
                // The content lambda runs in the outer Box's BoxScope, so callers can use align
                // and matchParentSize on their own children.
                content(state.data)
            }
            is UiState.Error -> {
                Box(
                    modifier = Modifier.matchParentSize()
                ) {
                    defaultErrorPage(onRetry = onRetry)
                }
            }
        }
    }
}
