/*
 * Reads a named asset file fully into a string on the IO dispatcher and closes the reader
 * afterwards; load delegates to that read, and converter returns the injected Gson.
 */
package app.logging

import android.app.Application
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject

class AssetLoader @Inject constructor(
    val application: Application,
    val gson: Gson,
) {
    suspend fun readAsset(fileName: String): String = withContext(Dispatchers.IO) {
        application.assets.open(fileName)
            .bufferedReader()
            .use { it.readText() }
    }

    fun converter(): Gson = gson

    suspend fun load(fileName: String): String = readAsset(fileName)
}
