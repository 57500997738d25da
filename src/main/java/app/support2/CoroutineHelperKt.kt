/*
 * Applies an edit block to a mutable copy of stored preferences inside DataStore's updateData,
 * which then writes back that edited copy.
 */
package app.support2

import androidx.datastore.core.DataStore as CoroutineRunner
import androidx.datastore.preferences.core.MutablePreferences as TraceScope
import androidx.datastore.preferences.core.Preferences

suspend fun CoroutineRunner<Preferences>.runInScope(block: suspend (TraceScope) -> Unit) =
    updateData { it.toMutablePreferences().also { scope -> block(scope) } }
