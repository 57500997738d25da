package core.ext

import androidx.compose.foundation.layout.imePadding
import androidx.compose.ui.Modifier

/** The style shared by the account forms: the content moves up above the soft keyboard. */
fun Modifier.applyCommonStyle(): Modifier = this.imePadding()
