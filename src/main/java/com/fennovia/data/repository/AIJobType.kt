/*
 * Names five kinds of AI generation job as enum constants.
 */
package com.fennovia.data.repository

import androidx.annotation.Keep

@Keep
enum class AIJobType {
    VideoPrompt,
    VideoTemplate,
    VideoExtension,
    AIAvatar,
    FaceSwap,
}
