package app.datastore

import android.content.Context
import app.datastore.settings.DataStoreSettings
import app.datastore.settings.SettingsDefaults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.coroutines.CoroutineContext

object DataStoreFactory {
    suspend fun create(
        context: Context,
        file: File,
        dispatcher: CoroutineContext = Dispatchers.IO,
        configure: (settings: DataStoreSettings) -> Unit = { SettingsDefaults.setDefaults(it) }
    ): File {
        return withContext(dispatcher) {
            val settings = DataStoreSettings()
            // A custom configure replaces SettingsDefaults.setDefaults entirely.
            configure(settings)

            val path = DataStoreFiles.resolvePath(context, file)

            // start with the resolved file
            var result = path

            // apply each migration until it reports the file as done
            for (migration in settings.migrations) {
                // Migrations run in list order, each starting from the previous result. Each must
                // eventually report false for a file it produced, or this loop does not end.
                while (migration.shouldMigrate(result)) {
                    result = migration.migrate(result)
                }
            }
            result
        }
    }
}
