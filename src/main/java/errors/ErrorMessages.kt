package errors

import android.content.Context
import app.R

/**
 * The text shown for a failure: its own message, or the common error text when it has none.
 */
fun errorMessage(error: Throwable?, context: Context): String =
    error?.message?.takeUnless { it.isBlank() } ?: context.getString(R.string.common_error)
