/*
 * Declares the cached_data preferences store and the typed keys its entries are stored under. Each
 * key function builds a new key on every call; keys match by name, so all calls reach the same
 * entry.
 */
package membership

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/** The preferences file behind CachedDataStore. */
private val Context.cachedDataStore: DataStore<Preferences> by preferencesDataStore(name = "cached_data")

/**
 * Gives other files the delegate's single store, so ConfigDataStore's flag lands in this same
 * file.
 */
fun Context.dataStore(): DataStore<Preferences> = cachedDataStore

fun voiceListKey() = stringPreferencesKey("voice_list")
fun bannerListKey() = stringPreferencesKey("banner_list")
fun flagKey() = booleanPreferencesKey("flag")
fun usageInfoKey() = stringPreferencesKey("usage_info")
fun stringKey() = stringPreferencesKey("string_value")
fun longKey() = longPreferencesKey("long_value")
fun homeMivoViaListKey() = stringPreferencesKey("home_mivovia_list")
fun defaultTrueFlagKey() = booleanPreferencesKey("default_true_flag")
fun popListKey() = stringPreferencesKey("pop_list")
