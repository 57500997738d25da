package v4

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate

/** Wraps a base context so its resources follow the app-level locale when one is set. */
object LocaleWrapper {
    fun wrap(context: Context): Context {
        val locales = AppCompatDelegate.getApplicationLocales()
        if (locales.isEmpty) return context
        val config = Configuration(context.resources.configuration)
        config.setLocale(locales.get(0))
        return context.createConfigurationContext(config)
    }
}
