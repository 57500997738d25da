package app.membership.client

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.provider.Settings
import app.membership.GuestInfoRepository
import app.membership.account.AccountApi
import app.net.BaseUrlInterceptor
import app.net.NetworkSettings
import app.support.ActivityTracker
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * The membership client: the account service, the stored user and guest, and the app hooks the
 * purchase flow uses. One instance per process, built by [builder].
 */
class ApiClient private constructor(builder: Builder) {

    val context: Context = checkNotNull(builder.context) { "attach(context) first" }.applicationContext

    /** Base of the payment URLs. */
    val baseUrl: String = builder.baseUrl

    /** The app's id, sent as information_sources / pid. */
    val clientId: String = builder.appId

    val softwareCodeProvider: () -> String = { clientId }

    val softwareCode: String get() = softwareCodeProvider()

    val isGuestEnabled: Boolean = true

    val userApi = UserInfoRepository(context) { accountApi.getMemberInfo(clientId).dataOrNull }

    internal val guestInfoRepository = GuestInfoRepository(context)

    @SuppressLint("HardwareIds")
    val deviceId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** Maps the app's product code to the store's product id. */
    val skuMapper: (String) -> String = { it }

    /**
     * Opens a cart page and completes the deferred with the purchase result; set by the app's
     * navigation.
     */
    var cartPageLauncher: (String, CompletableDeferred<String>) -> Unit = { _, result ->
        result.completeExceptionally(IllegalStateException("No cart page launcher set"))
    }

    val currentActivity: Activity get() = checkNotNull(ActivityTracker.currentActivity) { "No activity" }

    private val events = MutableSharedFlow<Any>(extraBufferCapacity = 16)
    val eventFlow: SharedFlow<Any> = events

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The network setting, read once here. */
    private val redirect = NetworkSettings.readBaseUrl()

    /**
     * Every call carries, in the token header, the signed-in user's token, or the guest's code
     * when no user is signed in.
     */
    private val session = Interceptor { chain ->
        val request = chain.request().newBuilder()
        runBlocking {
            val token = userApi.getUserInfo()?.token?.takeUnless { it.isEmpty() }
                ?: guestInfoRepository.guestInfoFlow().firstOrNull()?.tourists_code
            token?.let { request.header(HEADER_TOKEN, it) }
        }
        chain.proceed(request.build())
    }

    /** Adds the session headers and the network setting to an HTTP client of the app. */
    fun configure(http: OkHttpClient.Builder) {
        http.addInterceptor(session)
        redirect?.let { http.addInterceptor(BaseUrlInterceptor(it)) }
    }

    val http: app.net.ApiClient = app.net.ApiClient.Builder()
        .baseUrl(builder.baseUrl.trimEnd('/') + "/")
        .setLoggingEnabled(builder.logs)
        .setHttpFactory(::configure)
        .build()

    val accountApi: AccountApi = http.retrofit.create(AccountApi::class.java)

    /** Opens a cart page through [cartPageLauncher], at the network setting's base URL when set. */
    fun urlLauncher(url: String, result: CompletableDeferred<String>) {
        val moved = redirect?.let { base -> url.toHttpUrlOrNull()?.let { BaseUrlInterceptor.move(it, base) } }
        cartPageLauncher(moved?.toString() ?: url, result)
    }

    fun postEvent(event: Any) {
        events.tryEmit(event)
    }

    /** Signs out: the stored user and member are removed. */
    suspend fun logout() {
        userApi.clear()
    }

    /** [logout] for callers outside a coroutine, such as response listeners. */
    fun clearLogin() {
        scope.launch { logout() }
    }

    class Builder {
        internal var context: Context? = null
        internal var baseUrl: String = ""
        internal var appId: String = ""
        internal var logs: Boolean = false
        private var client: ApiClient? = null

        fun attach(context: Context): Builder = apply { this.context = context }
        fun baseUrl(url: String): Builder = apply { baseUrl = url }
        fun appId(id: String): Builder = apply { appId = id }
        fun enableLogs(enabled: Boolean): Builder = apply { logs = enabled }

        /** The first call builds the client; later calls return it. */
        @Synchronized
        fun build(): ApiClient = client ?: ApiClient(this).also { client = it }

        /** Starts following the app's activities, for purchases that need one. */
        fun start(context: Context) {
            ActivityTracker.register(context)
        }
    }

    companion object {
        const val HEADER_TOKEN = "token"

        val builder = Builder()
    }
}
