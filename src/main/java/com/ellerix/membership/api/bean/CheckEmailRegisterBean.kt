package com.ellerix.membership.api.bean

import androidx.annotation.Keep

/**
 * check-email-register answers with an error code: 406 when the address has an account, 410
 * when it has none.
 */
@Keep
data class CheckEmailRegisterBean(
    val has_bind_provider: Boolean,
) {
    companion object {
        const val CODE_REGISTERED = 406
        const val CODE_UNREGISTERED = 410

        fun isRegisteredCode(code: Int): Boolean = code == CODE_REGISTERED

        fun isUnregisteredCode(code: Int): Boolean = code == CODE_UNREGISTERED
    }
}
