/*
 * Starts Android share intents: a text share of the app's store link through a chooser, and image
 * or video shares of a local file through a FileProvider URI. File shares try the candidate
 * packages in list order and stop at the first one that launches. If every candidate fails, they
 * show a not-installed message, and an empty list falls back to an untargeted share.
 */
package app.components

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import app.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.ui.components.showMessage
import java.io.File

@HiltViewModel
class ShareViewModel @Inject constructor(
    private val application: Application
):ViewModel(){
    /**
     * 分享 App 链接到谷歌商店
     */
    fun shareApp(context: Context) {
        // Any exception is caught and only printed, so a failed launch gives the user no message.
        try {
            val packageName = application.packageName
            val shareText = "https://play.google.com/store/apps/details?id=$packageName"
            val shareIntent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, shareText)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val chooser = Intent.createChooser(shareIntent, "Share LitVid")
            context.startActivity(chooser)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 发送图片到指定目标应用（支持按包名指定优先包名）
     * @param context 上下文
     * @param file 要分享的图片文件
     * @param targetAppName 展示名称，用于未安装时的提示
     * @param targetAppPackageName 候选应用包名列表（优先按顺序尝试）。为空则使用系统分享
     */
    fun shareToTargetApps(
        context: Context,
        targetAppName: String,
        targetAppPackageName: List<String>,
        file: File
    ) {
        // 1) 无包名：走系统分享
        if (targetAppPackageName.isEmpty()) {
            // The result is ignored, so if no app handles the untargeted share, the user sees
            // nothing.
            tryStartShareIntent(context, null, file)
            return
        }

        // 2) 按优先级尝试多个包名
        for (pkg in targetAppPackageName) {
            // Order matters: when both candidates are installed, only the first one in the list
            // receives the file.
            if (tryStartShareIntent(context, pkg, file)) return
        }

        // Reached only when every candidate returned false.
        val tip = context.getString(R.string.app_not_installed, targetAppName)
        showMessage(tip)
    }

    /**
     * 分享到 TikToK 的便捷方法
     */
    fun shareToTikTok(context: Context, file: File) {
        shareToTargetApps(
            context = context,
            targetAppName = "TikToK",
            targetAppPackageName = listOf(
                "com.ss.android.ugc.trill",
                "com.zhiliaoapp.musically"
            ),
            file = file
        )
    }

    /**
     * Returns true once startActivity returns and false only on ActivityNotFoundException; other
     * exceptions propagate to the caller.
     */
    private fun tryStartShareIntent(
        context: Context,
        appPackageName: String?,
        file: File,
        mimeType: String = "image/*"
    ): Boolean {
        return try {
            // The authority is the app's package name plus ".fileprovider" and must match this
            // app's declared provider. The file must lie inside the provider's configured paths.
            val uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )
            val intent = Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, uri)
            // A null or empty package leaves the intent untargeted, so any app that accepts the
            // mime type can handle it.
            if (!appPackageName.isNullOrEmpty()) {
                intent.setPackage(appPackageName)
            }
            // The read grant lets the receiving app open the content URI, and NEW_TASK allows
            // starting from a non-activity context.
            intent.setType(mimeType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /**
     * 发送视频到指定目标应用（支持按包名指定优先包名）
     */
    fun shareVideoToTargetApps(
        context: Context,
        targetAppName: String,
        targetAppPackageName: List<String>,
        file: File
    ) {
        // 1) 无包名：走系统分享
        if (targetAppPackageName.isEmpty()) {
            tryStartShareIntent(context, null, file, "video/*")
            return
        }

        // 2) 按优先级尝试多个包名
        for (pkg in targetAppPackageName) {
            if (tryStartShareIntent(context, pkg, file, "video/*")) return
        }

        val tip = context.getString(R.string.app_not_installed, targetAppName)
        showMessage(tip)
    }

    /**
     * 分享视频到 TikToK 的便捷方法
     */
    fun shareVideoToTikTok(context: Context, file: File) {
        shareVideoToTargetApps(
            context = context,
            targetAppName = "TikToK",
            targetAppPackageName = listOf(
                "com.ss.android.ugc.trill",
                "com.zhiliaoapp.musically"
            ),
            file = file
        )
    }
}
