/*
 * Two flags for the benefits cancel step, both false by default.
 */
package account.ui

data class BenefitsPermissionCancel(
    val canceling: Boolean = false,
    val getCoding: Boolean = false,
)
