/*
 * Creates a high-importance notification channel, starts an asynchronous FCM registration token
 * fetch and posts notifications on that channel. createChannel registers the channel and requests
 * the token; the completed task reaches onTokenFetched, which hands a successful token to the
 * replaceable TOKEN_CALLBACK. showNotification registers the same channel again before posting, so
 * posting works even if createChannel was never called.
 */
package fcm.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.random.Random

object FcmNotifier {

    /**
     * Receives each successfully fetched token; it is assignable, and the default discards the
     * token.
     */
    var TOKEN_CALLBACK: (String) -> Unit = ::onTopic

    const val SUBJECT_TOPIC = "subject_register"

    fun onTokenFetched(task: Task<String>) {
        if (!task.isSuccessful) {
            Log.w("MyFirebaseMsgService", "Fetching FCM registration token failed", task.exception)
            return
        }

        // Get new FCM registration token
        val token = task.result
        TOKEN_CALLBACK.invoke(token)
    }

    // Default token callback; ignores the token.
    fun onTopic(it: String) {

    }

    fun createChannel(context: Context) {
        val b = context.run {
            getSystemService(NotificationManager::class.java)
        }
        val name = "LitVid Notice"
        val descriptionText = "LitVid Notice"
        val importance = NotificationManager.IMPORTANCE_HIGH
        // The first constructor argument is the channel id, so the id is "LitVid Notice", matching
        // the builder's channel in showNotification.
        val mChannel = NotificationChannel(name, descriptionText, importance)

        b?.createNotificationChannel(mChannel)

        val m = FirebaseMessaging.getInstance();
        val t = m.token;
        t.addOnCompleteListener(::onTokenFetched)
    }

    fun showNotification(
        context: Context,
        id: Int,
        title: String,
        body: String,
        pendingIntent: PendingIntent
    ) {

        val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // The id parameter becomes the small icon resource, not the notification id.
        val builder = NotificationCompat.Builder(context, "LitVid Notice").setSmallIcon(id)
            .setContentTitle(title).setContentText(body).setAutoCancel(true)
            .setSound(notificationSound).setContentIntent(pendingIntent)

        val m = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val name = "LitVid Notice"
        val descriptionText = "LitVid Notice"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(name, descriptionText, importance)

        m.createNotificationChannel(mChannel)

        // Ids fall in 0..999, so a repeated draw replaces a still-shown notification with that id.
        m.notify(Random.nextInt(1000), builder.build())
    }

}
