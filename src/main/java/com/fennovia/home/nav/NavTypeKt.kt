/*
 * Defines Navigation argument types that pass a WhatsNewBean and a list of PopBean between
 * destinations as Gson JSON. A bundle holds the raw JSON string, while a route string holds it
 * URI-encoded. Both types share one Gson instance.
 */
@file:JvmName("NavTypeKt")

package com.fennovia.home.nav

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavType
import com.google.gson.Gson
import com.fennovia.data.model.PopBean
import com.fennovia.data.model.WhatsNewBean
import java.lang.reflect.Type

val gson = Gson()

/**
 * Passing false means this argument type does not accept null.
 */
val whatsNewType: NavType<WhatsNewBean> = object : NavType<WhatsNewBean>(false) {
    override fun put(bundle: Bundle, key: String, value: WhatsNewBean) =
        putWhatsNew(bundle, key, value)

    // URI-encodes the JSON so characters such as / or ? do not break the route string.
    override fun serializeAsValue(value: WhatsNewBean): String = encodeWhatsNew(value)

    // Returns null when the key is absent from the bundle.
    override fun get(bundle: Bundle, key: String): WhatsNewBean? =
        bundle.getString(key)?.let { gson.fromJson(it, WhatsNewBean::class.java) }

    override fun parseValue(value: String): WhatsNewBean =
        gson.fromJson(value, WhatsNewBean::class.java)

    fun putWhatsNew(bundle: Bundle, key: String, value: WhatsNewBean) {
        bundle.putString(key, gson.toJson(value))
    }

    fun encodeWhatsNew(value: WhatsNewBean): String {
        return Uri.encode(gson.toJson(value))
    }
}

/**
 * Unlike whatsNewType, this type accepts null.
 */
val popListType: NavType<List<PopBean>> = object : NavType<List<PopBean>>(true) {
    // Keeps the ArrayList<PopBean> generic type so Gson builds PopBean elements rather than maps.
    val type: Type = PopListTypeToken().type

    override fun put(bundle: Bundle, key: String, value: List<PopBean>) =
        putPopList(bundle, key, value)

    override fun serializeAsValue(value: List<PopBean>): String = encodePopList(value)

    override fun get(bundle: Bundle, key: String): List<PopBean>? =
        bundle.getString(key)?.let { gson.fromJson(it, type) }

    override fun parseValue(value: String): List<PopBean> = gson.fromJson(value, type)

    fun putPopList(bundle: Bundle, key: String, value: List<PopBean>) {
        bundle.putString(key, gson.toJson(value))
    }

    fun encodePopList(value: List<PopBean>): String {
        return Uri.encode(gson.toJson(value))
    }
}
