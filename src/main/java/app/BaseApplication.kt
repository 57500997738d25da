package app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/** The Hilt root of the app; the manifest's application class extends it. */
@HiltAndroidApp(Application::class)
open class BaseApplication : Hilt_BaseApplication()
