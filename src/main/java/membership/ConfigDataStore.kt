package membership

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import javax.inject.Inject
import javax.inject.Singleton

/** Whether the app's config is due for a refresh; null until it is first set. */
@Singleton
class ConfigDataStore @Inject constructor(@ApplicationContext private val context: Context) {

    private val refreshKey = booleanPreferencesKey("config_refresh")

    fun flagFlow(): Flow<Boolean?> = context.dataStore().data.map { it[refreshKey] }

    suspend fun setRefreshFlag(value: Boolean) {
        context.dataStore().edit { it[refreshKey] = value }
    }

    /** Marks the config as due for a refresh. */
    suspend fun refreshConfig() = setRefreshFlag(true)
}
