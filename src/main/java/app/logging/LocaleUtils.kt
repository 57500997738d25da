/*
 * Takes the app's first per-app locale, or the default locale when none is set, and cuts its tag
 * down to a language code, keeping script or region only for Chinese.
 */
package app.logging

import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

fun currentLanguageTag(): String {
    val currentLanguageTag = if (AppCompatDelegate.getApplicationLocales().isEmpty) {
        Locale.getDefault().toLanguageTag()
    } else {
        AppCompatDelegate.getApplicationLocales().get(0)?.toLanguageTag() ?:"en"
    }
    return normalizeLanguageTag(currentLanguageTag)
}

fun normalizeLanguageTag(currentLanguageTag: String): String {
    val split = currentLanguageTag.split("-")
    // For example, "en-US" gives "en", "zh-Hans-CN" gives "zh-Hans", "zh-CN" gives "zh-hans" and
    // "zh-TW" gives "zh-hant"; a tag without "-" comes back unchanged.
    if (currentLanguageTag.contains("-")) {
        return if (currentLanguageTag.contains("zh")) {
            if (split.size > 2) {
                val branch = split[0]
                val script = split[1]
                "$branch-$script"
            } else {
                if (split.contains("CN")) {
                    "zh-hans"
                } else {
                    "zh-hant"
                }
            }
        } else {
            split[0]
        }
    }
    return currentLanguageTag
}
