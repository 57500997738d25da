/*
 * Holds the app icon, name and version shown on the About screen.
 */
package app.home.ui

import android.graphics.drawable.Drawable

data class AboutUIState(
    val drawable: Drawable,
    val appName: String,
    val versionName: String,
)
