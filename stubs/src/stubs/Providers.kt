// Stands in for the outside providers the app asks on a device, which the host can't reach: the ad network's
// deferred app link (the Facebook SDK's fetch), Google's sign-in (Play services' account prompt) and Facebook's
// login with its Graph API profile. They are Robolectric shadows that the launcher and the start tests install;
// under the launcher a person answers a prompt with `account <e-mail> <name>` or cancels it with `back`.
package stubs

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.applinks.AppLinkData
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.identity.SignInCredential
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.Base64
import java.util.UUID
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** The setting that names the ad's deferred app link, e.g. `litvideo://app/activity-info?popKey=home`. */
const val DEFERRED_LINK = "stubs.deferredLink"

/** The ad network's answer to the deferred app-link fetch: the link [DEFERRED_LINK] names, else none. */
@Implements(AppLinkData::class)
class DeferredLinkStandIn {
    companion object {
        @JvmStatic @Implementation
        fun fetchDeferredAppLinkData(context: Context, handler: AppLinkData.CompletionHandler) =
            handler.onDeferredAppLinkDataFetched(System.getProperty(DEFERRED_LINK)?.let {
                AppLinkData.createFromAlApplinkData(Intent(Intent.ACTION_VIEW, Uri.parse(it)).putExtra("al_applink_data", Bundle()))
            })
    }
}

/**
 * Google's sign-in client: beginning a sign-in opens the account prompt (an activity of action [PROMPT]); its
 * answer carries the credential of the account picked ([account]), and an answer without one is a cancelled
 * prompt (status 16). Signing out succeeds.
 */
@Implements(Identity::class)
class GoogleSignInStandIn {
    companion object {
        const val PROMPT = "com.google.android.gms.auth.api.identity.BEGIN_SIGN_IN"
        private const val CREDENTIAL = "sign_in_credential"

        @JvmStatic @Implementation
        fun getSignInClient(context: Context): SignInClient = Proxy.newProxyInstance(
            SignInClient::class.java.classLoader, arrayOf(SignInClient::class.java), InvocationHandler { _, method, args ->
                when (method.name) {
                    "beginSignIn" -> Tasks.forResult(BeginSignInResult(PendingIntent.getActivity(context, 0, Intent(PROMPT), PendingIntent.FLAG_IMMUTABLE)))
                    "getSignInCredentialFromIntent" -> (args[0] as Intent?)?.getParcelableExtra(CREDENTIAL) as SignInCredential?
                        ?: throw ApiException(Status.RESULT_CANCELED)
                    "signOut" -> Tasks.forResult(null)
                    else -> throw UnsupportedOperationException(method.name)
                }
            }) as SignInClient

        /** The prompt's answer for the account [email] named [name]: its credential, with an (unsigned) id token of them. */
        fun account(email: String, name: String): Intent {
            val token = listOf("""{"alg":"none"}""", JSONObject().put("sub", email).put("email", email).put("name", name).toString())
                .joinToString(".", postfix = ".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }
            val credential = SignInCredential::class.java.declaredConstructors.first { it.parameterCount == 9 }.apply { isAccessible = true }
                .newInstance(email, name, name.substringBefore(' '), name.substringAfter(' ', ""), null, null, token, null, null)
            return Intent().putExtra(CREDENTIAL, credential as SignInCredential)
        }
    }
}

/**
 * Facebook's login and Graph API: [login] answers the login activity with an access token for the account, and
 * the Graph `me` request made with that token answers the account's profile, with the fields it names. Other
 * requests go on to Facebook as before.
 */
@Implements(GraphRequest::class)
class FacebookStandIn {
    @RealObject lateinit var request: GraphRequest

    @ForType(GraphRequest::class)
    interface Original {
        @Direct fun executeAndWait(): GraphResponse
    }

    @Implementation
    fun executeAndWait(): GraphResponse {
        val profile = profiles[request.accessToken?.token]
        if (request.graphPath != "me" || profile == null) return reflector(Original::class.java, request).executeAndWait()
        val fields = request.parameters.getString("fields").orEmpty().split(',').map { it.trim() }
        return GraphResponse(request, null, "", JSONObject(profile.filterKeys { it in fields }))
    }

    companion object {
        private val profiles = mutableMapOf<String, Map<String, String>>()

        /** The login activity's answer to its [intent]: a token granting what it asked, for the account [email] named [name]. */
        fun login(intent: Intent, email: String, name: String): Intent {
            @Suppress("DEPRECATION")
            val request = intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
            // The account's user id stays the same from one login to the next.
            val id = (email.lowercase().hashCode().toLong() and 0xffffffffL).toString()
            val token = UUID.randomUUID().toString()
            profiles[token] = mapOf("id" to id, "name" to name, "email" to email,
                "first_name" to name.substringBefore(' '), "last_name" to name.substringAfter(' ', ""))
            val access = AccessToken(token, request.applicationId, id, request.permissions, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
            return Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, access))
        }
    }
}
