package app.common

import app.R

/**
 * Drawable shown where a remote image is missing or fails to load.
 */
object ImageDefaults {
    val PLACEHOLDER = R.drawable.job_placeholder
}
