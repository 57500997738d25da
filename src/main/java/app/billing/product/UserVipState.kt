package app.billing.product

/** Who the user is (guest or member) and whether they hold VIP. */
sealed interface UserVipState {
    data object GuestVipState : UserVipState
    data object GuestStandardState : UserVipState
    data object MemberVipState : UserVipState
    data object MemberStandardState : UserVipState
}
