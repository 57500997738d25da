/*
 * Stores timestamps of membership verification actions as Long values in a Preferences DataStore,
 * and exposes them as flows and suspend setters. Each read maps every emission of the whole store
 * to one key's value, giving 0 when the key is absent. Each write uses edit, which updates the
 * stored preferences atomically. The object forwards to the same Context extensions for callers
 * that pass the context as an argument.
 */
package membership

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate gives one DataStore instance per process for this file; opening a second DataStore
 * on the same file name fails at runtime.
 */
private val Context.verificationDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "membership_verification_time"
)

/**
 * These strings are the stored identifiers; renaming one leaves earlier saved values unreadable,
 * so reads fall back to 0.
 */
val resetPasswordTimeKey = longPreferencesKey("lastResetPasswordTime")
val cancelAccountTimeKey = longPreferencesKey("lastCancelAccountTime")
val cancelPermissionTimeKey = longPreferencesKey("lastCancelPermissionTime")
val changeNoticeEmailTimeKey = longPreferencesKey("lastChangeNoticeEmailTime")

// Read Cancel Account Time (0 when never stored)
fun Context.observeCancelAccountTime(): Flow<Long> {
    // This emits whenever any key in this store changes, so collectors can receive the same value
    // repeatedly.
    return verificationDataStore.data.map { prefs ->
        prefs[cancelAccountTimeKey] ?: 0L
    }
}

// Read Cancel Permission Time (0 when never stored)
fun Context.observeCancelPermissionTime(): Flow<Long> {
    return verificationDataStore.data.map { prefs ->
        prefs[cancelPermissionTimeKey] ?: 0L
    }
}

// Read Change Notice Email Time (0 when never stored)
fun Context.observeChangeNoticeEmailTime(): Flow<Long> {
    return verificationDataStore.data.map { prefs ->
        prefs[changeNoticeEmailTimeKey] ?: 0L
    }
}

// Save Cancel Account Time
suspend fun Context.setCancelAccountTime(time: Long) {
    // Suspends until the write is persisted; observeCancelAccountTime collectors then see the new
    // time.
    verificationDataStore.edit { prefs ->
        prefs[cancelAccountTimeKey] = time
    }
}

// Save Change Notice Email Time
suspend fun Context.setChangeNoticeEmailTime(time: Long) {
    verificationDataStore.edit { prefs ->
        prefs[changeNoticeEmailTimeKey] = time
    }
}

/** The same reads and writes for callers that pass the context. */
object VerificationStore {
    fun observeCancelAccountTime(context: Context) = context.observeCancelAccountTime()
    fun observeCancelPermissionTime(context: Context) = context.observeCancelPermissionTime()
    fun observeChangeNoticeEmailTime(context: Context) = context.observeChangeNoticeEmailTime()
    suspend fun setCancelAccountTime(context: Context, time: Long) = context.setCancelAccountTime(time)
    suspend fun setChangeNoticeEmailTime(context: Context, time: Long) = context.setChangeNoticeEmailTime(time)
}
