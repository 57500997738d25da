/*
 * Keeps the service in the foreground while coroutine jobs started by subclasses run. Each
 * onStartCommand re-posts the foreground notification, then passes the intent to the subclass's
 * handleIntent, which can start work through launchJob. Launched jobs are tracked in a list, and
 * when one finishes and the list is empty the foreground notification is removed. onCreate also
 * takes a time-limited partial wake lock, released in onDestroy if still held.
 */
package jobs

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import res.R
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

abstract class ForegroundJobService : LifecycleService() {

    companion object {
        private const val FOREGROUND_CHANNEL_ID = "LitVid Notice"
        private const val FOREGROUND_CHANNEL_NAME = "LitVid Notice"
        private const val FOREGROUND_NOTIFICATION_ID = 100

        /**
         * Runs on every showForegroundNotification call; creating a channel whose id already
         * exists adds no second channel.
         */
        fun createNotificationChannel(context: Context) {
            val systemService = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                FOREGROUND_CHANNEL_ID,
                FOREGROUND_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_MAX
            )
            channel.enableVibration(false)
            systemService.createNotificationChannel(channel)
        }
    }

    private val jobs = mutableListOf<Job>()
    protected fun launchJob(block: suspend CoroutineScope.() -> Unit) {
        var job: Job? = null
        // If the job has already finished when invokeOnCompletion is registered, the handler runs
        // at once, so the list still empties.
        job = lifecycleScope.launch(block = block)
        jobs.add(job).also {
            job?.invokeOnCompletion { onJobCompleted(job, it) }
        }
    }

    private var wakeLock: PowerManager.WakeLock? = null

    // Leaves the foreground state once the last running job has finished.
    private fun onJobCompleted(job: Job?, ex: Throwable?) {
        jobs.remove(job)
        if (jobs.size <= 0) {
            stopForegroundNotification()
        }
    }

    private fun showForegroundNotification() {
        val notification = NotificationCompat.Builder(this@ForegroundJobService, FOREGROUND_CHANNEL_ID)

            .setSmallIcon(R.drawable.notification_small_icon)
            .setContentTitle("LitVid")
            .setContentText("LitVid Service Running")
            .setAutoCancel(false)
            .setSound(null)
            .build()
        createNotificationChannel(this)
        // A failing notify is swallowed so startForeground below still runs.
        try {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(
                FOREGROUND_NOTIFICATION_ID, notification
            )
        } catch (_: Exception) {
        }

        ServiceCompat.startForeground(
            this,
            FOREGROUND_NOTIFICATION_ID,
            notification,
            1
        )
    }

    private fun stopForegroundNotification() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
    }

    override fun onCreate() {
        super.onCreate()

        showForegroundNotification()
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LitAI::NetworkWakeLock")
        // 10 * 60 * 1000 ms is 600,000 ms, ten minutes; after that the lock is released even if
        // jobs are still running.
        wakeLock!!.acquire(10 * 60 * 1000L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timeout may already have released the lock, and releasing an unheld lock throws.
        if (wakeLock?.isHeld == true) {
            wakeLock?.release()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showForegroundNotification()
        handleIntent(intent)
        return super.onStartCommand(intent, flags, startId)
    }

    abstract fun handleIntent(intent: Intent?)
}
