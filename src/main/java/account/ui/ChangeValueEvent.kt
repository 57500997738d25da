/*
 * Outcome of saving an edited profile value, without details.
 */
package account.ui

sealed interface ChangeValueEvent {
    data object Success : ChangeValueEvent
    data object Failure : ChangeValueEvent
}
