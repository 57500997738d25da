package app.account.data

import app.membership.client.ApiClient

/** The account and guest repositories working on this membership client. */
val ApiClient.accountRepository: AccountRepository get() = AccountRepository(this)

val ApiClient.membershipClient: MembershipClient get() = MembershipClient(this)
