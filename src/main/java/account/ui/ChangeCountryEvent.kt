/*
 * Outcome of saving a country change: success or failure, no details.
 */
package account.ui

sealed interface ChangeCountryEvent {
    data object Success : ChangeCountryEvent
    data object Failure : ChangeCountryEvent
}
