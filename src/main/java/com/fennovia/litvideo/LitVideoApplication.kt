/*
 * Application class that wraps the base context with a locale, supplies the app-wide Coil image
 * loader, and runs startup initializers in a fixed order during onCreate. Logging starts first;
 * LogManager is later flushed under memory pressure and shut down on termination.
 */
package com.fennovia.litvideo

import android.content.Context
import app.BaseApplication
import app.image2.ImageLoaders
import app.logging.LogManager
import components.ComponentsInit
import coil.ImageLoader
import coil.ImageLoaderFactory
import startup.AnalyticsInit
import startup.NetworkInit
import startup.StorageInit
import fcm.notification.FcmNotifier
import v4.LocaleWrapper

class LitVideoApplication : BaseApplication(), ImageLoaderFactory {

    override fun newImageLoader(): ImageLoader = ImageLoaders.createImageLoader(this)

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleWrapper.wrap(base))
    }

    override fun onCreate() {
        super.onCreate()
        // Any exception stops the block at the failing initializer, so later ones such as the
        // notification channel are skipped, and the error is not rethrown.
        runCatching {
            LogManager.init(this, false)
            ComponentsInit.init(this)
            NetworkInit.init(applicationContext)
            StorageInit.init(applicationContext)
            AnalyticsInit.init(applicationContext)
            FcmNotifier.createChannel(applicationContext)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        LogManager.scheduleFlush()
    }

    override fun onTerminate() {
        super.onTerminate()
        // A failed shutdown is attempted once more.
        runCatching { LogManager.shutdown() }.onFailure { LogManager.shutdown() }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Levels rank by severity: UI_HIDDEN (20) does not flush, while BACKGROUND (40), MODERATE
        // (60) and COMPLETE (80) do.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            LogManager.scheduleFlush()
        }
    }
}
