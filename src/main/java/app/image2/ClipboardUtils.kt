/*
 * Copies a string to the system clipboard as plain text, logs it under a fixed tag and shows a
 * copy-success toast; any exception is only logged, so the caller never sees a failure.
 */
package app.image2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import app.common.ToastMessages
import app.ui.components.ToastUtils as ToastHelper
import timber.log.Timber

/**
 * 剪切板工具类
 */
object ClipboardUtils {
    /**
     * 复制文本到剪贴板
     */
    fun copyToClipboard(context: Context, url: String) {
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            Timber.tag("AppVideoLog").d("urlurl:$url")
            val clipData = ClipData.newPlainText("copy nsfw video Url", url)

            // If the clipboard service is unavailable the copy is skipped, but the success toast
            // still shows.
            clipboard?.setPrimaryClip(clipData)
            ToastHelper.show(ToastMessages.COPY_SUCCESS)
        } catch (e: Exception) {
            Timber.tag("AppVideoLog").d("urlurl error:${e.message}")
        }
    }
}
