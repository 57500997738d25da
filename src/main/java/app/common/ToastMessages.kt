package app.common

import app.R

/**
 * String ids of the app's fixed toast messages.
 */
object ToastMessages {
    val COPY_SUCCESS = R.string.copied
}
