/*
 * Runs guest-account calls against the account API and stores fetched guest info in the
 * repository, whose flow is exposed to callers. Every guest call first checks guestEnabled and
 * throws when it is off. bindGuest reports the guest and, if that succeeds, calls fetchGuestInfo,
 * which decrypts and saves the guest info.
 */
package app.account.data

import javax.inject.Inject
import javax.inject.Singleton
import app.membership.client.ApiClient
import app.support.CryptoUtils
import kotlinx.coroutines.Dispatchers
import com.alibaba.fastjson.JSON
import com.ellerix.membership.api.bean.GuestInfoBean
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Singleton
class MembershipClient @Inject constructor(private val client: ApiClient) {

    private val service = client.accountApi

    private val appKey = client.clientId

    /**
     * This getter reads the device id on every access, while appKey and guestEnabled are read once
     * when the object is built.
     */
    private val deviceId get() = client.deviceId

    private val guestEnabled = client.isGuestEnabled

    private val guestRepository = client.guestInfoRepository
    val store = guestRepository.guestInfoFlow()

    fun guestFlow() = store

    var callback: Job? = null

    suspend fun guestLogin(sign: String) = if (guestEnabled) service.checkTouristsLogin(
            sign, appKey, deviceId, client.softwareCodeProvider.invoke()
    ) else throw (Exception("MembershipClient need config to support guest"))

    suspend fun fetchGuestInfo() = if (guestEnabled) {
        val token = client.softwareCodeProvider.invoke()
        // If the response has no data, or decrypting or parsing fails, the result is null and
        // nothing is saved.
        service.getGuestInfo(token, deviceId, appKey).dataOrNull
                ?.run {
                    runCatching {
                        JSON.parseObject(CryptoUtils.decrypt(info), GuestInfoBean::class.java)
                    }.getOrDefault(null)
                }
                ?.also {
                    guestRepository.saveGuestInfo(it)
                }
    } else throw (Exception("MembershipClient need config to support guest"))

    suspend fun bindGuest(sign: String) = if (guestEnabled) {
        val token = client.softwareCodeProvider.invoke()
        if (service.reportAndCreateGuest(token, deviceId, sign, appKey).isSuccess) {
            fetchGuestInfo()
        } else null
    } else throw (Exception("MembershipClient need config to support guest"))

    suspend fun prefetchGuestInfo() = withContext(Dispatchers.Main) {
        if (guestEnabled) {
            callback?.cancel()
            // The job is launched in withContext's scope, so this call still suspends until the
            // fetch finishes. Cancelling the earlier job stops a fetch started by another caller
            // that is still running.
            callback = launch {
                fetchGuestInfo()
            }
        } else throw (Exception("MembershipClient need config to support guest"))
    }

}
