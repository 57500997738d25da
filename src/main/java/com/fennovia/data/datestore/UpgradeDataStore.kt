/*
 * Keeps the upgrade page's video list as one JSON string in the preferences DataStore. saveList
 * serialises the list with Gson, and listFlow parses it back on every DataStore emission.
 */
package com.fennovia.data.datestore

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.fennovia.data.model.WhatsNewBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import membership.dataStore
import javax.inject.Inject
import javax.inject.Singleton

/** The product videos of the upgrade page, saved once they are downloaded. */
@Singleton
class UpgradeDataStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson
) {
    /**
     * A fixed key, so each save replaces the whole stored list.
     */
    private val listKey = stringPreferencesKey("upgrade_video_list")
    /**
     * The TypeToken keeps the element type, so Gson builds ProductVideoBean items rather than
     * generic maps.
     */
    private val listType = object : TypeToken<List<WhatsNewBean.ProductVideoBean>>() {}.type

    /** Empty until a list is saved. */
    val listFlow: Flow<List<WhatsNewBean.ProductVideoBean>> = context.dataStore().data.map { prefs ->
        prefs[listKey]?.let { gson.fromJson<List<WhatsNewBean.ProductVideoBean>>(it, listType) } ?: emptyList()
    }

    /**
     * Saving an empty list stores an empty JSON array, which listFlow then reads back as an empty
     * list.
     */
    suspend fun saveList(list: List<WhatsNewBean.ProductVideoBean>) {
        context.dataStore().edit { it[listKey] = gson.toJson(list) }
    }
}
