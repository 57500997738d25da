/*
 * Holds the account API taken from the given client.
 */
package app.account.data

import app.membership.client.ApiClient

internal class ServiceHolder(private val client: ApiClient) {

    val service = client.accountApi

}
