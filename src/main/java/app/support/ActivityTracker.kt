/*
 * Follows the activity lifecycle through application-wide callbacks: the listener appends each
 * activity when it is created and removes it when it is destroyed, and currentActivity reads the
 * latest one still alive. Only activities created after register runs are seen.
 */
package app.support

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.util.LinkedList

// Keeps the created, not yet destroyed activities in creation order.
object ActivityTracker {

    private val activities: LinkedList<Activity> = LinkedList()

    private val listener = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities.add(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            activities.remove(activity)
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }
    }

    /**
     * This is the latest created activity, which need not be the one on screen; it is null when
     * none are alive.
     */
    val currentActivity: Activity? get() = activities.lastOrNull()

    fun register(context: Context) {
        (context.applicationContext as Application).apply {
            // Removing first stops repeated register calls from installing the listener twice,
            // which would add each activity twice.
            unregisterActivityLifecycleCallbacks(listener)
            registerActivityLifecycleCallbacks(listener)
        }
    }
}
