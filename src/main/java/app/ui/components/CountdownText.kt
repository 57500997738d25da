/*
 * Shows a send-code label that becomes a per-second countdown for `seconds` after startTime and
 * then reverts to startText. A coroutine keyed on startTime drives two shared states: the label
 * text and a counting flag. The row is clickable only when the button is enabled, no countdown is
 * running and nothing is loading. While loading, a small spinner appears before the text.
 */
package app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import ui.theme.BodyTextStyle
import ui.theme.LocalAppColors

@Composable
fun CountdownText(
    startText: String,
    startTime: Long,
    modifier: Modifier = Modifier,
    seconds: Int = 60,
    isLoading: Boolean = false,
    enableButton: Boolean = true,
    onGetCode: () -> Unit
) {
    // rememberUpdatedState lets the once-remembered derivedStateOf read the latest parameter
    // values without being rebuilt.
    val state = rememberUpdatedState(enableButton)
    val loadingUpdated = rememberUpdatedState(isLoading)
    val context = LocalContext.current
    val isCodeSend = remember { mutableStateOf(false) }
    // The label is empty until the effect's first pass sets either a countdown or startText.
    val codeText = remember { mutableStateOf("") }

    val canSendCode by remember {
        derivedStateOf {
            state.value && !isCodeSend.value && !loadingUpdated.value
        }
    }

    // A new startTime cancels the running loop and starts a fresh one. The loop is also cancelled
    // when this composable leaves composition.
    LaunchedEffect(startTime) {
        while (true) {
            val currentTime = System.currentTimeMillis()
            // Integer division floors the elapsed seconds. For example, with seconds 60 and 15,500
            // ms elapsed, left is 60 - 15 = 45, shown as "45S". Just after start, the label shows
            // "60S".
            if (currentTime - startTime < seconds * 1000) {
                val left = seconds - (currentTime - startTime) / (1000)
                codeText.value = "${left}S"
                isCodeSend.value = true
                delay(1000L)
            } else {
                // Reached once the elapsed time is at least seconds*1000 ms, including for any
                // startTime that far in the past. The label resets and the loop exits.
                codeText.value = startText
                isCodeSend.value = false
                break
            }
        }

    }
    Row(
        modifier = modifier
            .clickable(enabled = canSendCode, onClick = onGetCode),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (loadingUpdated.value) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(end = 6.dp)
                    .size(16.dp),
                color = LocalAppColors.current.primary.copy(alpha = 0.8f),
                strokeWidth = 2.dp
            )
        }
        Text(
            text = codeText.value,
            color = if (canSendCode) {
                LocalAppColors.current.primary
            } else {
                // Dimmed primary colour marks the row as not clickable.
                LocalAppColors.current.primary.copy(alpha = 0.8f)
            },
            style = BodyTextStyle
        )
    }
}
