/*
 * Turns a Graph API profile response into FaceBookLoginData. It returns null on an error, a
 * missing JSON body or a blank id. Other missing or non-string fields become empty strings.
 */
package facebooklogin

import com.facebook.GraphResponse
import com.ellerix.membership.ext.facebooklogin.FaceBookLoginData
import org.json.JSONObject

fun GraphResponse.parseProfile(): FaceBookLoginData? {
    if (error != null) return null
    val obj = (jsonObject ?: return null)
    if (obj.getStringOrEmpty("id").isBlank()) return null
    return FaceBookLoginData(
        obj.getStringOrEmpty("id"),
        obj.getStringOrEmpty("name"),
        this.request.accessToken!!.token,
        obj.getStringOrEmpty("email"),
        obj.pictureUrl(),
        obj.getStringOrEmpty("first_name"),
        obj.getStringOrEmpty("last_name")
    )
}

/**
 * Reads picture.data.url; if any level is absent, the result is an empty string.
 */
private fun JSONObject.pictureUrl(): String {
    return try {
        getJSONObject("picture").getJSONObject("data").getString("url")
    } catch (e: Exception) {
        ""
    }
}

private fun JSONObject.getStringOrEmpty(key: String): String {
    return try {
        getString(key)
    } catch (e: Exception) {
        ""
    }
}
