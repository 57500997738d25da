/*
 * Holds one history record read from JSON, plus Compose state that lets the UI override status,
 * error and image URL locally without changing the parsed fields. The final* getters return the
 * override when it is set and fall back to the server value otherwise.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Keep
@Serializable
class ImageHistoryBean(
    @SerializedName("create_id")
    val createId: Long = 0,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("create_at")
    val createAt: Long = 0,
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("is_edge")
    val isEdge: Int = 0,
    @SerializedName("image_urls")
    val imageUrl: List<String>? = null,
    @SerializedName("img_url")
    val templateImgUrl: String = "",
    @SerializedName("img_title")
    val templateImgTitle: String = "",
    @SerializedName("error")
    val error: String = "",
    @SerializedName("operation_type")
    val operationType: Int? = null,
    @SerializedName("user_params")
    val userParams: UserParams? = null,
) {

    /**
     * UI-only flag that starts false; it is not a constructor parameter, so it is never filled
     * from parsed data.
     */
    val isDeleteAction: MutableState<Boolean> = mutableStateOf(false)

    val imageUrlState: MutableState<String?> = mutableStateOf(null)

    /**
     * A null state means no local override, so the final* values fall back to the server
     * fields.
     */
    val statusState: MutableState<Int?> = mutableStateOf(null)

    /**
     * A null value means finalError shows the server error.
     */
    val errorState: MutableState<String?> = mutableStateOf(null)

    val finalStatus: Int
        get() = statusState.value ?: status

    val finalError: String
        get() = errorState.value ?: error

    /**
     * The override wins, then the first server URL, then an empty string. For example, a null
     * override with [a, b] gives a, and a null or empty list gives "".
     */
    val finalImageUrl: String
        get() = imageUrlState.value ?: imageUrl?.firstOrNull() ?: ""

    fun isSuccessed(): Boolean {
        // Reads the merged status, so a local override of 1 counts as success whatever the server
        // status is.
        return finalStatus == 1;
    }
}
