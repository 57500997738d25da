/*
 * Two composables show content sliding up from the bottom, and each keeps it composed after
 * `visible` turns false so the exit animation can finish. The first drives a Material3
 * ModalBottomSheet's state from `visible` and removes the sheet only once a hide has completed
 * with the sheet no longer visible. The second wraps a plain Dialog around AnimatedVisibility,
 * with two effects keyed on `visible`: one holds the dialog for a fixed delay after hiding, the
 * other turns the animation flag on just after the dialog appears. `onDismiss` is only passed
 * through to the platform component.
 */
package app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.theme.LocalAppColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheetDialog(
    modifier: Modifier,
    visible: Boolean,
    anim: Boolean = true,
    clickOutsideClose: Boolean = true,
    allowScroll: Boolean = true,
    showDragHandle: Boolean = true,
    containerColor: Color = LocalAppColors.current.sheetBackground,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // Skipping the partially expanded state means the sheet is either fully open or hidden.
    val sheetState = rememberModalBottomSheetState(true)
    // Despite its name, this is true while the sheet is in composition: it is set when shown and
    // cleared only after a completed hide.
    var dismissed by remember { mutableStateOf(false) }
    LaunchedEffect(visible) {
        if (visible) {
            // A sheet that is still composed may be partly hidden, so bring it back up.
            if (dismissed) sheetState.show()
            dismissed = true
        } else {
            // Launched in the effect's scope, so the hide is cancelled when `visible` changes
            // again.
            launch {
                sheetState.hide()
            }.invokeOnCompletion {
                // The completion handler also runs when the hide is cancelled by `visible`
                // becoming true again; the sheet may then still be visible, so it stays composed.
                if (!sheetState.isVisible) {
                    dismissed = false
                }
            }
        }
    }
    if (dismissed) {
        val properties = ModalBottomSheetProperties(
            false,
            false,
            SecureFlagPolicy.Inherit,
            allowScroll,
            clickOutsideClose
        )
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            modifier = modifier,
            sheetState = sheetState,
            sheetGesturesEnabled = anim,
            containerColor = containerColor,
            dragHandle = if (showDragHandle) { { BottomSheetDefaults.DragHandle() } } else null,
            properties = properties,
            content = content,
        )
    }
}

@Composable
fun BottomSheetDialog2(
    visible: Boolean,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit
) {
    // `visibleState` drives the slide animation, while `needShow` keeps the Dialog itself in
    // composition.
    var visibleState by remember { mutableStateOf(false) }
    var needShow by remember { mutableStateOf(false) }
    if (needShow) {
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                securePolicy = SecureFlagPolicy.SecureOff,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = true
            )
        ) {
            AnimatedVisibility(
                visible = visibleState,
                modifier = Modifier.navigationBarsPadding().fillMaxSize(),
                enter = slideInVertically { it },
                exit = slideOutVertically { it },
            ) {
                content()
            }
        }
    }
    // On show, `needShow` becomes true at once and `visibleState` 5 ms later, so
    // AnimatedVisibility sees false turn true and slides in. On hide, `visibleState` drops at once
    // and the dialog goes 450 ms later. If `visible` turns true within those 450 ms, the effect is
    // cancelled and `needShow` stays true.
    LaunchedEffect(visible) {
        if (visible) {
            needShow = true
        } else {
            // Keep the dialog until the exit animation has played.
            delay(450L)
            needShow = false
        }
    }
    LaunchedEffect(visible) {
        if (!visible) visibleState = false
        else {
            // Short pause so the enter animation starts after the dialog is shown.
            delay(5L)
            visibleState = true
        }
    }
}
