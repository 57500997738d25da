/*
 * Snapshot of a user's VIP state, guest or member data, subscription flag and points.
 */
package app.billing.product

import com.ellerix.membership.api.bean.GuestInfoBean
import com.ellerix.membership.api.bean.MemberBean

data class UserVipInfo(
    val state: UserVipState = UserVipState.GuestStandardState,
    val guestInfoBean: GuestInfoBean? = null,
    val member: MemberBean? = null,
    val isSub: Boolean = false,
    val points: Long = -1L,
) {
    /**
     * Computed once at construction; copy() builds a new instance, so it is recomputed from the
     * new points.
     */
    val pointsUnset = points == -1L

    fun isSubscribed() = isSub

    val isVip: Boolean get() = state == UserVipState.GuestVipState || state == UserVipState.MemberVipState
}
