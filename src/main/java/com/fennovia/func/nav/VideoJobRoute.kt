/*
 * Carries the inputs for one video job as a serializable navigation route: only the job type is
 * required, and the template, up to three image URIs, custom settings, audio, voice and video
 * inputs default to null.
 */
package com.fennovia.func.nav

import androidx.annotation.Keep
import com.fennovia.data.model.VideoTemplateBean
import com.fennovia.data.repository.AIJobType
import kotlin.random.Random
import kotlinx.serialization.Serializable

/**
 * Each route built without an explicit localRequestId draws a new random Int, which copy() keeps;
 * two routes can still draw the same value.
 */
@Serializable
@Keep
data class VideoJobRoute(
    val localRequestId: Int = Random.nextInt(),
    val videoJobType: AIJobType,
    val videoTemplate: VideoTemplateBean? = null,
    val imageUri1: String? = null,
    val imageUri2: String? = null,
    val imageUri3: String? = null,
    val customStyle: String? = null,
    val customPrompt: String? = null,
    val customDuration: Int? = null,
    val customRatio: String? = null,
    val customResolution: String? = null,
    val customVideoHistoryId: String? = null,
    val source: String = "",
    val audioUri: String? = null,
    val audioDuration: Int? = null,
    val audioText: String? = null,
    val ttsId: String? = null,
    val accent: List<String>? = null,
    val videoUri: String? = null,
)
