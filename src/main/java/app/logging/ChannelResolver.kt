/*
 * Reads the stored referrer JSON from the "ellerix_track" preferences and turns its utm_source
 * into a channel name, falling back to a fixed default when the key is missing or unparseable.
 * Construction also starts the account SDK in a background coroutine, separate from the resolve
 * calls. resolve and resolveSource share the same read-and-parse steps and differ only in which
 * sources they fold into the default.
 */
package app.logging

import app.membership.client.ApiClient as AccountSdk
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class ChannelResolver @Inject constructor(@ApplicationContext val context: Context) {

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    init {
        // This runs on the IO dispatcher, so construction returns before the SDK has started, and
        // nothing in this class waits for it.
        scope.launch {
            val sdk = AccountSdk.builder
            sdk.attach(context)
                .baseUrl("https://account-api.example")
                .appId("YOUR_APP_ID")
                .enableLogs(false)
                .build()
            sdk.start(context)
        }
    }

    suspend fun resolve(): String {
        val default = getChannelName()
        return withContext(Dispatchers.IO) {
            val raw =
                context.getSharedPreferences("ellerix_track", Context.MODE_PRIVATE)
                    .getString("referrer", default) ?: """{"utm_source":"$default"}"""
            try {
                // For example, {"utm_source":"facebook_ads"} yields "facebook_ads", which resolve
                // then maps to the default; a stored value that is not JSON throws and also gives
                // the default.
                JSONObject(raw).optString("utm_source", default)
            } catch (_: Exception) {
                default
            }
        }.let {
            // google_play / google-play 以及 facebook、instagram 来源都归为默认渠道
            when {
                it == "google_play" || it == "google-play" -> default
                it.contains("facebook") || it.contains("instagram") -> default
                else -> it
            }
        }
    }

    /**
     * Both resolve methods use this constant as their fallback.
     */
    private fun getChannelName(): String {
        return "Google Store"
    }

    /**
     * Unlike resolve, only the two store spellings are mapped here, and social sources such as
     * "instagram" pass through unchanged.
     */
    suspend fun resolveSource(): String {
        return withContext(Dispatchers.IO) {
            val default = getChannelName()
            val raw =
                context.getSharedPreferences("ellerix_track", Context.MODE_PRIVATE)
                    .getString("referrer", default) ?: """{"utm_source":"$default"}"""
            try {
                JSONObject(raw).optString("utm_source", default)
            } catch (_: Exception) {
                default
            }
        }.let {
            // google_play / google-play 归为默认渠道
            when {
                it == "google_play" || it == "google-play" -> "Google Store"
                else -> it
            }
        }

    }
}
