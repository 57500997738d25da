/*
 * Builds a UserVipInfo stream from the guest store, the logged-in member and cached usage data,
 * and starts syncs of those sources. The VIP state comes from the member when one is present,
 * otherwise from the guest record, and usage data then fills in the subscription flag and points.
 * refresh() chooses between a member sync and a guest prefetch, and always requests usage.
 */
package app.billing.product

import app.account.data.AccountRepository
import app.account.data.MembershipClient
import app.network.data.MediaRepository
import kotlinx.coroutines.Dispatchers
import com.fennovia.data.datestore.CachedDataStore
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserVipRepository @Inject constructor(
    private val accountRepository: AccountRepository,
    private val guestRepository: MembershipClient,
    private val netRepository: MediaRepository,
    private val cachedDataStore: CachedDataStore,
) {
    val vipInfoFlow = combine(
        guestRepository.store,
        accountRepository.memberFlow,
    ) { guestInfoBean, member ->
        UserVipInfo(
            state = if (member == null) {
                when {
                    guestInfoBean?.isVip() == true -> UserVipState.GuestVipState
                    else -> UserVipState.GuestStandardState
                }
            } else {
                when {
                    member.isVip() -> UserVipState.MemberVipState
                    else -> UserVipState.MemberStandardState
                }
            },
            guestInfoBean = guestInfoBean,
            member = member,
        )
    }.combine(cachedDataStore.usageInfoFlow) { vipInfo, usage ->
        vipInfo.copy(
            isSub = usage?.isSub == 1,
            points = (usage?.freeTimes ?: 0L) + (usage?.vipTimes ?: 0L),
        )
    }

    /**
     * Refreshes the member info, or the guest info when no member is logged in, and the usage info.
     */
    suspend fun refresh() {
        // withContext returns only after every coroutine launched inside it finishes, so refresh()
        // suspends until all requested syncs complete.
        withContext(Dispatchers.Default) {
            // Only the first emission is read, so this checks for a member at call time.
            val hasMember = accountRepository.memberFlow.firstOrNull() != null
            if (hasMember) {
                launch {
                    accountRepository.startSync()
                }.start()
            } else if (guestRepository.store.firstOrNull() != null) {
                launch {
                    guestRepository.prefetchGuestInfo()
                }.start()
            }
            launch {
                netRepository.loadUsageIfLoggedIn()
            }.start()
        }
    }
}
