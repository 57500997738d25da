package com.fennovia.data.repository

import com.google.gson.reflect.TypeToken
import com.fennovia.data.model.FaqBean
import common.AppRegion
import app.logging.AssetLoader as JsonLoader
import java.util.Locale
import javax.inject.Inject

class LocalRepository @Inject constructor(private val jsonLoader: JsonLoader) {

    // Returns the FAQ list for the current region, falling back to the first available list
    suspend fun getFAQList(): List<FaqBean> {
        // The anonymous TypeToken subclass keeps the generic map type that erasure would otherwise
        // lose.
        val faqType = object : TypeToken<Map<String, List<FaqBean>>>() {}.type
        val faqMap = jsonLoader.converter().fromJson<Map<String, List<FaqBean>>>(jsonLoader.load("faq_list.json"), faqType)
        // Locale.ROOT keeps the uppercasing the same whatever the device locale is.
        val countryCode = AppRegion.country().uppercase(Locale.ROOT)
        // An unmatched region gets the first list in map order. An empty map gives an empty list.
        return faqMap.getOrDefault(countryCode, faqMap.values.firstOrNull() ?: emptyList())
    }
}
