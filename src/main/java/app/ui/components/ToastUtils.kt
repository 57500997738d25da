/*
 * Shows short toasts from any thread. Every entry point ends in showToast, which posts the toast
 * to the main looper; the resource variants look up the string first. The top-level functions at
 * the end are aliases of these two paths.
 */
package app.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Short toasts shown on the main thread from any caller, with the application context.
 */
object ToastUtils {

    /**
     * Gets the running Application by reflection on ActivityThread, so callers need no Context. It
     * is resolved again for each toast.
     */
    @SuppressLint("PrivateApi")
    private fun appContext(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    fun show(text: String?) = showToast(text)

    fun show(@StringRes resId: Int) = showToastRes(resId)

    /** A null or blank text shows nothing. */
    fun showToast(text: String?) {
        if (text.isNullOrBlank()) return
        // A new main-looper Handler on each call. Posting defers the toast to a later loop pass,
        // even when the caller is already on the main thread.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(appContext(), text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The string is resolved on the caller's thread, before showToast's blank check runs.
     */
    fun showToastRes(@StringRes resId: Int) = showToast(appContext().getString(resId))
}

fun showToast(text: String?) = ToastUtils.showToast(text)

fun showToast(@StringRes resId: Int) = ToastUtils.showToastRes(resId)

fun showToastRes(@StringRes resId: Int) = ToastUtils.showToastRes(resId)

fun showMessage(text: String?) = ToastUtils.showToast(text)

fun showErrorToast(text: String?) = ToastUtils.showToast(text)

fun ToastMessage(@StringRes resId: Int) = ToastUtils.showToastRes(resId)

fun ToastText(text: String?) = ToastUtils.showToast(text)
