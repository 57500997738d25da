/*
 * Holds a single flag that marks the cancel-account check action.
 */
package account.ui

data class InformationUIStatus(
    val checkCancelAccountAction: Boolean = false,
)
