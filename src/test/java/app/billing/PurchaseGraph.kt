package app.billing

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import app.account.data.AccountRepository
import app.account.data.MembershipClient
import app.billing.product.AppVersionUseCase
import app.billing.product.ConfigRefresher
import app.billing.product.DeepLinkHandler
import app.billing.product.HomeViewModel
import app.billing.product.ProductRepository
import app.billing.product.UserVipRepository
import app.billing.products.UpgradeViewModel
import app.logging.ChannelResolver
import app.logging.ICartBrowser
import app.membership.client.ApiClient
import app.net.NetworkModule
import app.net.NetworkSettings
import app.settleMainLooper
import app.network.data.GlobalEventRepository
import app.network.data.MediaRepository
import com.ellerix.membership.repository.PaymentRepository
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.datestore.UpgradeDataStore
import com.fennovia.data.net.NetworkDataSource
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import membership.ConfigDataStore
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread
import stubs.StubServer

/** The app's purchase classes joined as its Hilt graph joins them, calling the stand-in [stub]. */
class PurchaseGraph(private val stub: StubServer) {
    val app = RuntimeEnvironment.getApplication()
    val client: ApiClient = run {
        System.setProperty(NetworkSettings.BASE_URL_PROPERTY, stub.baseUrl + "/")
        ApiClient.Builder().attach(app).baseUrl(NetworkModule.ACCOUNT_BASE_URL).appId("app").build()
    }
    val cache = CachedDataStore(app, Gson())
    val membership = MembershipClient(client)
    val accounts = AccountRepository(client)
    val media = MediaRepository(membership, NetworkModule.serviceClient(client).retrofit.create(NetworkDataSource::class.java),
        client, cache, ChannelResolver(app), app)
    val vip = UserVipRepository(accounts, membership, media, cache)
    internal val payments = PaymentRepository(client)
    val cart = ICartBrowser(client)

    fun upgradeViewModel(source: String): UpgradeViewModel {
        val events = GlobalEventRepository()
        val home = HomeViewModel(events, media, ProductRepository(payments), AppVersionUseCase(app, media),
            ConfigRefresher(ConfigDataStore(app)), UpgradeDataStore(app, Gson()), cache, vip,
            DeepLinkHandler(app, media, cache, events), app)
        return UpgradeViewModel(UpgradeDataStore(app, Gson()), payments, cache, vip, home, events, ChannelResolver(app),
            SavedStateHandle(mapOf("source" to source)))
    }

    /** A fresh guest of this device, signed in as the app signs one in; gives its code. */
    fun guest(): String = runBlocking {
        client.logout()
        media.autoLogin()
        membership.guestFlow().first()!!.tourists_code
    }

    /** A new member, signed in with the member's info loaded. */
    fun member(email: String) = runBlocking {
        check(accounts.register(email, "secret1", "", "").isSuccess)
        check(accounts.fetchMemberInfo().isSuccess)
    }

    /** Ends a test: what the app posted to the main looper runs, the network setting is cleared and the stand-in stopped. */
    fun close() {
        settleMainLooper()
        System.clearProperty(NetworkSettings.BASE_URL_PROPERTY)
        stub.close()
    }

    /** Runs [block] off the main thread, as a view model's coroutine does, while the main looper keeps going. */
    fun <T> await(block: suspend () -> T): T {
        var result: Result<T>? = null
        val worker = thread { result = runCatching { runBlocking { block() } } }
        while (worker.isAlive) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        return result!!.getOrThrow()
    }

    /** The store's report to the stand-in that [account] paid (an order, or a plan bought on the web). */
    fun paid(account: String, vararg fields: Pair<String, String>) {
        val form = FormBody.Builder().add("account", account)
        fields.forEach { form.add(it.first, it.second) }
        OkHttpClient().newCall(Request.Builder().url(stub.baseUrl + "/stub/pay").post(form.build()).build()).execute().close()
    }
}
