package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * soundId holds the same sound_tts_id key as UserParams.soundTTSid.
 */
@Keep
data class VoiceBean(
    @c_2("accent")
    val accent: List<String>,
    @c_2("voice_name")
    val voiceName: String,
    @c_2("sound_tts_id")
    val soundId: String,
    @c_2("avatar_url")
    val avatarIcon: String,
    @c_2("audition_url")
    val soundUrl: String
)
