/*
 * Custom Navigation argument types that pass a VideoTemplateBean, or a list of them, between
 * screens as Gson JSON. In a Bundle the JSON is kept as a plain string and read back by get. As a
 * route value it is URI-encoded by serializeAsValue and turned back into objects by parseValue.
 * The single-bean type is nullable and maps null to a missing Bundle entry or an empty string,
 * while the list type does not accept null.
 */
package com.fennovia.func.nav

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavType
import com.google.gson.reflect.TypeToken
import com.fennovia.data.model.VideoTemplateBean
import java.lang.reflect.Type
import json.GsonProvider
import logging.StringUtils

object CustomNavType {

    val videoTemplateBeanType = object : NavType<VideoTemplateBean?>(true) {
        override fun put(bundle: Bundle, key: String, value: VideoTemplateBean?) {
            putBean(bundle, key, value)
        }

        override fun get(
            bundle: Bundle,
            key: String
        ): VideoTemplateBean? {
            return bundle.getString(key)?.let { json ->
                GsonProvider.gson().fromJson(
                    json,
                    VideoTemplateBean::class.java
                )
            }
        }

        override fun parseValue(value: String): VideoTemplateBean? {
            // Blank text, including the empty string encodeBean returns for null, becomes null
            // instead of being passed to Gson.
            return if (StringUtils.isBlank(value)) null else GsonProvider.gson().fromJson(
                value,
                VideoTemplateBean::class.java
            )
        }

        override fun serializeAsValue(value: VideoTemplateBean?): String {
            return encodeBean(value)
        }

        // A null bean writes nothing, so get later finds no string and returns null.
        fun putBean(bundle: Bundle, key: String, bean: VideoTemplateBean?) {
            bean?.let {
                bundle.putString(key, GsonProvider.gson().toJson(it))
            }
        }

        fun encodeBean(bean: VideoTemplateBean?): String {
            if (null == bean) {
                return ""
            }
            val json: String = GsonProvider.gson().toJson(bean)
            // Escapes JSON characters such as braces, quotes and slashes so the text can sit
            // inside a route string.
            val encoded: String = Uri.encode(json)
            return encoded
        }

    }

    val videoTemplateBeanListType = object : NavType<List<VideoTemplateBean>>(false) {
        // TypeToken keeps the element type that erasure would drop, so Gson builds
        // VideoTemplateBean items rather than generic maps.
        private val listType: Type = object : TypeToken<ArrayList<VideoTemplateBean>>() {}.type

        override fun put(bundle: Bundle, key: String, value: List<VideoTemplateBean>) {
            putList(bundle, key, value)
        }

        override fun get(
            bundle: Bundle,
            key: String
        ): List<VideoTemplateBean>? {
            return bundle.getString(key)?.let { json ->
                GsonProvider.gson().fromJson<List<VideoTemplateBean>>(
                    json,
                    listType
                )
            }
        }

        override fun parseValue(value: String): List<VideoTemplateBean> {
            return GsonProvider.gson().fromJson<List<VideoTemplateBean>>(value, listType)
        }

        override fun serializeAsValue(value: List<VideoTemplateBean>): String {
            return encodeList(value)
        }

        fun putList(bundle: Bundle, key: String, value: List<VideoTemplateBean>) {
            bundle.putString(key, GsonProvider.gson().toJson(value))
        }

        fun encodeList(value: List<VideoTemplateBean>): String {
            return Uri.encode(GsonProvider.gson().toJson(value))
        }

    }
}
