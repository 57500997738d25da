package components

import android.app.Application
import app.support.ActivityTracker

/** Starts the app-wide components: the tracker of the current activity. */
object ComponentsInit {
    fun init(application: Application) {
        ActivityTracker.register(application)
    }
}
