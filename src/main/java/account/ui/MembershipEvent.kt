package account.ui

/**
 * What the subscription check before deleting an account found.
 */
sealed interface MembershipEvent {
    data object Subscribed : MembershipEvent
    data object PermissionGranted : MembershipEvent
    data object NotSubscribed : MembershipEvent
    data object Failed : MembershipEvent
}
