/*
 * Runs a blocking Graph API "me" request for the token on the IO dispatcher, so callers suspend
 * rather than block their own thread.
 */
package facebooklogin

import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchProfile(token: AccessToken): GraphResponse =
    withContext(Dispatchers.IO) {
        GraphRequest.newMeRequest(token, null)
            .apply {
                // The fields parameter selects which profile fields the response returns.
                parameters = Bundle().apply {
                    putString(
                        "fields",
                        "id, name, first_name,last_name, email,gender, birthday,picture, location"
                    )
                }
            }
            .executeAndWait()
    }
