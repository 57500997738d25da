/*
 * Keeps several cached values in one Preferences DataStore reached through context.dataStore():
 * lists and objects are stored as Gson JSON strings, and flags, a string and a long are stored as
 * plain preferences. Each value has a read path and a write path. Reading wraps the store's data
 * flow in a small Flow class, whose collector turns every Preferences snapshot into the typed
 * value and sends it downstream. Writing goes through a suspend save or toggle method that runs
 * edit on the same key. Because reads follow the store's data, a collector gets the current value
 * when it starts and a new one after each later edit.
 */
package com.fennovia.data.datestore

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import com.google.gson.reflect.TypeToken
import com.fennovia.data.model.BannerBean
import com.fennovia.data.model.HomeItem as HomeMivoViaBean
import com.fennovia.data.model.PopBean
import com.fennovia.data.model.UsageInfoBean
import com.fennovia.data.model.VoiceBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import membership.*
import java.lang.reflect.Type

/**
 * Has one instance for the app. The injected Gson both encodes on save and decodes on read, so its
 * settings decide the JSON shape on both sides.
 */
@Singleton
class CachedDataStore @Inject constructor(
    @ApplicationContext val context: Context,
    val gson: Gson
) {

    /**
     * Is handed to the upstream collect call and gets each Preferences snapshot. It needs the
     * outer store only for its gson and voiceListType.
     */
    private class VoiceListCollector(
        private val collector: FlowCollector<ArrayList<VoiceBean>>,
        private val store: CachedDataStore
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            val json = value[voiceListKey()] ?: ""
            // Nothing saved yet parses to null, read as an empty list.
            collector.emit(store.gson.fromJson(json, store.voiceListType) ?: ArrayList())
        }
    }

    /**
     * Is cold: nothing is read until collect is called, and each call starts its own collection of
     * the upstream data.
     */
    private class VoiceListFlow(
        private val upstream: Flow<Preferences>,
        private val store: CachedDataStore
    ) : Flow<ArrayList<VoiceBean>> {
        override suspend fun collect(
            collector: FlowCollector<ArrayList<VoiceBean>>
        ) {
            upstream.collect(VoiceListCollector(collector, store))
        }
    }

    /**
     * Is built with a TypeToken because the generic element type is erased at runtime. Without it,
     * Gson could not rebuild the entries as VoiceBean objects.
     */
    private val voiceListType: Type = object : TypeToken<ArrayList<VoiceBean>>() {}.type

    /**
     * Builds a new wrapper on each access. Holding one flow and collecting it repeatedly works the
     * same as reading the property again.
     */
    val voiceListFlow: Flow<ArrayList<VoiceBean>>
        get() = VoiceListFlow(context.dataStore().data, this)

    /**
     * Writes the whole list as one JSON string that replaces the earlier one, so an empty list is
     * stored as "[]" and reads back as an empty list.
     */
    suspend fun saveVoiceList(list: List<VoiceBean>) {
        context.dataStore().edit { it[voiceListKey()] = gson.toJson(list) }
    }

    private val bannerListType: Type = object : TypeToken<ArrayList<BannerBean>>() {}.type

    val bannerListFlow: Flow<ArrayList<BannerBean>>
        get() = BannerListFlow(context.dataStore().data, this)

    private class BannerListFlow(
        private val upstream: Flow<Preferences>,
        private val store: CachedDataStore
    ) : Flow<ArrayList<BannerBean>> {
        override suspend fun collect(
            collector: FlowCollector<ArrayList<BannerBean>>
        ) {
            upstream.collect(BannerListCollector(collector, store))
        }
    }

    private class BannerListCollector(
        private val collector: FlowCollector<ArrayList<BannerBean>>,
        private val store: CachedDataStore
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // Falls back to "[]" rather than an empty string, so before any save this flow gives
            // an empty list instead of null.
            val json = value[bannerListKey()] ?: "[]"
            collector.emit(store.gson.fromJson(json, store.bannerListType))
        }
    }

    suspend fun saveBannerList(list: List<BannerBean>) {
        context.dataStore().edit { it[bannerListKey()] = gson.toJson(list) }
    }

    val flagFlow: Flow<Boolean>
        get() = FlagFlow(context.dataStore().data)

    private class FlagFlow(
        private val upstream: Flow<Preferences>
    ) : Flow<Boolean> {
        override suspend fun collect(
            collector: FlowCollector<Boolean>
        ) {
            upstream.collect(FlagCollector(collector))
        }
    }

    private class FlagCollector(
        private val collector: FlowCollector<Boolean>
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // Reads false while the key is missing. The only write in this class is enableFlag,
            // which sets it to true.
            collector.emit(value[flagKey()] ?: false)
        }
    }

    suspend fun enableFlag() {
        context.dataStore().edit { it[flagKey()] = true }
    }

    val usageInfoFlow: Flow<UsageInfoBean?>
        get() = UsageInfoFlow(context.dataStore().data, this)

    private class UsageInfoFlow(
        private val upstream: Flow<Preferences>,
        private val store: CachedDataStore
    ) : Flow<UsageInfoBean?> {
        override suspend fun collect(
            collector: FlowCollector<UsageInfoBean?>
        ) {
            upstream.collect(UsageInfoCollector(collector, store))
        }
    }

    private class UsageInfoCollector(
        private val collector: FlowCollector<UsageInfoBean?>,
        private val store: CachedDataStore
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            val json = value[usageInfoKey()]
            // Sends null when no value was saved and skips Gson in that case. A class literal is
            // enough here because UsageInfoBean is not generic.
            collector.emit(if (json != null) store.gson.fromJson(json, UsageInfoBean::class.java) else null)
        }
    }

    suspend fun saveUsageInfo(bean: UsageInfoBean) {
        context.dataStore().edit { it[usageInfoKey()] = gson.toJson(bean) }
    }

    val stringFlow: Flow<String>
        get() = StringFlow(context.dataStore().data)

    private class StringFlow(
        private val upstream: Flow<Preferences>
    ) : Flow<String> {
        override suspend fun collect(
            collector: FlowCollector<String>
        ) {
            upstream.collect(StringCollector(collector))
        }
    }

    private class StringCollector(
        private val collector: FlowCollector<String>
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // Falls back to an empty string, so a missing value and a saved empty string look the
            // same to collectors.
            collector.emit(value[stringKey()] ?: "")
        }
    }

    suspend fun saveString(value: String) {
        context.dataStore().edit { it[stringKey()] = value }
    }

    val longFlow: Flow<Long>
        get() = LongFlow(context.dataStore().data)

    private class LongFlow(
        private val upstream: Flow<Preferences>
    ) : Flow<Long> {
        override suspend fun collect(
            collector: FlowCollector<Long>
        ) {
            upstream.collect(LongCollector(collector))
        }
    }

    private class LongCollector(
        private val collector: FlowCollector<Long>
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // Falls back to 0L, so a missing value and a saved 0 look the same to collectors.
            collector.emit(value[longKey()] ?: 0L)
        }
    }

    suspend fun saveLongValue(value: Long) {
        context.dataStore().edit { it[longKey()] = value }
    }

    private val homeMivoViaListType: Type =
        object : TypeToken<ArrayList<HomeMivoViaBean>>() {}.type

    /**
     * Is typed List<*>? because the save method takes any list. The element type on read comes
     * from homeMivoViaListType.
     */
    val homeMivoViaListFlow: Flow<List<*>?>
        get() = HomeMivoViaListFlow(context.dataStore().data, this)

    private class HomeMivoViaListFlow(
        private val upstream: Flow<Preferences>,
        private val store: CachedDataStore
    ) : Flow<List<*>?> {
        override suspend fun collect(
            collector: FlowCollector<List<*>?>
        ) {
            upstream.collect(HomeMivoViaListCollector(collector, store))
        }
    }

    private class HomeMivoViaListCollector(
        private val collector: FlowCollector<List<*>?>,
        private val store: CachedDataStore
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            val json = value[homeMivoViaListKey()] ?: ""
            // Entries are always parsed as HomeMivoViaBean, whatever element type
            // saveHomeMivoViaList was given, so only that shape round-trips. Nothing saved yet
            // parses to null.
            collector.emit(store.gson.fromJson(json, store.homeMivoViaListType))
        }
    }

    suspend fun saveHomeMivoViaList(list: List<*>) {
        // Lets Gson serialize each element by its runtime type. Only lists whose JSON fits
        // HomeMivoViaBean decode back into useful entries.
        context.dataStore().edit { it[homeMivoViaListKey()] = gson.toJson(list) }
    }

    val flagWithDefaultTrueFlow: Flow<Boolean>
        get() = DefaultFlagFlow(context.dataStore().data)

    private class DefaultFlagFlow(
        private val upstream: Flow<Preferences>
    ) : Flow<Boolean> {
        override suspend fun collect(
            collector: FlowCollector<Boolean>
        ) {
            upstream.collect(DefaultFlagCollector(collector))
        }
    }

    private class DefaultFlagCollector(
        private val collector: FlowCollector<Boolean>
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // Defaults the opposite way from flagFlow: it reads true until disableFlag writes
            // false, and nothing here writes true back.
            collector.emit(value[defaultTrueFlagKey()] ?: true)
        }
    }

    suspend fun disableFlag() {
        context.dataStore().edit { it[defaultTrueFlagKey()] = false }
    }

    private val popListType: Type = object : TypeToken<ArrayList<PopBean>>() {}.type

    /**
     * Is nullable because a missing key decodes to null. Collectors must therefore handle "never
     * saved" separately from an empty list, which saves as "[]".
     */
    val popListFlow: Flow<ArrayList<PopBean>?>
        get() = PopListFlow(context.dataStore().data, this)

    private class PopListFlow(
        private val upstream: Flow<Preferences>,
        private val store: CachedDataStore
    ) : Flow<ArrayList<PopBean>?> {
        override suspend fun collect(
            collector: FlowCollector<ArrayList<PopBean>?>
        ) {
            upstream.collect(PopListCollector(collector, store))
        }
    }

    private class PopListCollector(
        private val collector: FlowCollector<ArrayList<PopBean>?>,
        private val store: CachedDataStore
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            val json = value[popListKey()] ?: ""
            // Nothing saved yet parses to null.
            collector.emit(store.gson.fromJson(json, store.popListType))
        }
    }

    suspend fun savePopList(list: List<PopBean>) {
        // Runs inside DataStore's edit transaction, which applies the change as one atomic update.
        // After the write, all active pop-list collectors get the new list.
        context.dataStore().edit { it[popListKey()] = gson.toJson(list) }
    }
}
