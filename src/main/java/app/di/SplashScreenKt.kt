/*
 * Installs the AndroidX splash screen on an activity and replaces its exit with a 600 ms fade from
 * full to zero alpha, using an anticipate interpolator.
 */
package app.di

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.animation.AnticipateInterpolator
import androidx.core.animation.doOnEnd
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider

fun Activity.installFadingSplashScreen(): SplashScreen {
    val splash = installSplashScreen()
    splash.setOnExitAnimationListener {
        fadeOutSplash(it)
    }
    return splash
}

fun fadeOutSplash(splashScreenView: SplashScreenViewProvider) {
    ObjectAnimator.ofFloat(splashScreenView.view, View.ALPHA, 1f, 0f).apply {
        interpolator = AnticipateInterpolator()
        duration = 600
        // The splash view is removed only after the fade ends, so it stays visible for the whole
        // animation.
        doOnEnd {
            splashScreenView.remove()
        }
        start()
    }
}
