/*
 * Describes one selectable TTS voice; soundId maps to sound_tts_id and soundUrl to the audition
 * sample link.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VoiceBean(
    @SerializedName("accent")
    val accent: List<String>,
    @SerializedName("voice_name")
    val voiceName: String,
    @SerializedName("sound_tts_id")
    val soundId: String,
    @SerializedName("avatar_url")
    val avatarIcon: String,
    @SerializedName("audition_url")
    val soundUrl: String
)
