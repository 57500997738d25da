/*
 * The closed set of outcomes that a login attempt passes to onResult.
 */
package facebooklogin

import com.ellerix.membership.ext.facebooklogin.FaceBookLoginData

sealed interface LoginState {
    object Cancelled : LoginState
    class Error(val message: String?) : LoginState
    class Success(val data: FaceBookLoginData) : LoginState
    object Empty : LoginState
}
