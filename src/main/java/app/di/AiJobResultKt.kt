/*
 * Listens for AI job events and posts a system notification for each successful video result,
 * unless a back stack entry already holds that request. The notification's pending intent reopens
 * MainActivity with "jump_page" set to 2 and the result as a serializable extra.
 * handleJobResultIntent reads those extras back, clears the marker and passes the result on.
 */
package app.di

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import app.nav2.AppState
import app.network.data.AIJobEventRepository
import app.network.data.VideoJob
import com.fennovia.litvideo.MainActivity
import com.fennovia.litvideo.R
import fcm.notification.FcmNotifier
import kotlinx.coroutines.flow.collectLatest

@Composable
fun HandleAIJobEffect(
    context: Context,
    appState: AppState,
    repository: AIJobEventRepository
) {
    // Keyed on Unit, the collection starts once when the composable enters and is cancelled when
    // it leaves.
    LaunchedEffect(Unit) {
        // Listen job result and show notification if needed
        repository.jobEvents().collectLatest { jobResult ->
            if(jobResult is VideoJob.VideoResult) {
                if(jobResult.resultCode == 200) {
                    // A back stack entry whose localRequestId argument matches the result already
                    // covers this request, so no notification is posted.
                    if(appState.hasRequestWithId(jobResult.localRequestId)) {
                        return@collectLatest
                    }
                    showJobResultNotification(context, jobResult)
                }
            }
        }
    }
}

/**
 * Request code 0 with FLAG_UPDATE_CURRENT lets a newer result's extras replace those of an earlier
 * pending intent for the same component. FLAG_IMMUTABLE is added from Android 11 on.
 */
private fun createActivityPendingIntent(intent: Intent, context: Context): PendingIntent =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    } else {
        PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

private fun AppState.hasRequestWithId(requestId: Int): Boolean =
    navController.currentBackStack.value.any { backStackEntry ->
        backStackEntry.arguments?.getInt("localRequestId") == requestId
    }

fun handleJobResultIntent(intent: Intent, onVideoResult: (VideoJob.VideoResult) -> Unit) {
    val jumpPage = intent.getIntExtra("jump_page", 0)
    if (jumpPage == 2) {
        // Result attached by the job notification
        val jobResultData = intent.getSerializableExtra("result") as? VideoJob.VideoResult
        // Resetting jump_page to 0 stops a second pass over the same intent from delivering the
        // result again.
        intent.putExtra("jump_page", 0)
        jobResultData?.let(onVideoResult)
    }
}

private fun showJobResultNotification(context: Context, jobResult: VideoJob) {
    val pendingIntent = Intent().apply {
        setComponent(ComponentName(context, MainActivity::class.java.name))
        putExtra("jump_page", 2)
        putExtra("result", jobResult)
        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
    }.let { intent -> createActivityPendingIntent(intent, context) }

    val icon = R.drawable.notificationIcon
    val title = context.getString(R.string.notificationText)
    val body = context.getString(R.string.notificationText)
    FcmNotifier.showNotification(context, icon, title, body, pendingIntent)
}
