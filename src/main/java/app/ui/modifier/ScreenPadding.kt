package app.ui.modifier

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.ui.Modifier

/** Keeps a full screen's content clear of the navigation bar; its top bar pads for the status bar. */
fun Modifier.screenPadding(): Modifier = navigationBarsPadding()
