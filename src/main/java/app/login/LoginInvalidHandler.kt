/*
 * Merges two sources of login loss into one LoginInvalid callback: logout reasons pushed by the
 * account repository, and API responses from the service host seen by the API client. register
 * wires up both sources and unregister removes both. onInvalidLogin and refreshAction do nothing
 * until they are assigned.
 */
package app.login

import app.account.data.AccountRepository
import app.account.data.LogoutReason
import logging.LogUtils
import app.membership.client.ApiClient as MembershipClient
import app.net.ApiClient
import app.listener.ResponseListener
import com.fennovia.data.model.LoginInvalid
import com.mfccgroup.android.httpclient.adapter.API
import javax.inject.Inject
import okhttp3.Request

class LoginInvalidHandler @Inject constructor(
    private val apiClient: ApiClient, private val membershipClient: MembershipClient,
    private val accountRepository: AccountRepository
) {
    var onInvalidLogin: (LoginInvalid) -> Unit = {}
    var refreshAction = {}

    fun register() {
        accountRepository.setCallback {
            // Only these three reasons map to a LoginInvalid. Any other reason gives null, and no
            // callback fires.
            val invalid = when (it) {
                LogoutReason.LOGIN_OUT_BY_CHANGE_PASSWORD -> LoginInvalid.PwdChanged
                LogoutReason.LOGIN_OUT_BY_OTHER -> LoginInvalid.OutByOther
                LogoutReason.LOGIN_INVALID -> LoginInvalid.Expired
                else -> null
            }
            if (invalid != null) {
                onInvalidLogin(invalid)
            }
        }
        apiClient.addResponseListener(interceptor)
    }

    /**
     * Built once per handler, so register and unregister add and remove the same listener
     * instance.
     */
    private val interceptor = object : ResponseListener {
        override fun onResponse(request: Request, data: Any?) {
            if (data is API<*> && request.url.toString().contains("https://api.service.example")
            ) {
                // These codes count on any endpoint of that host. The membership login is cleared
                // before onInvalidLogin runs, and each such response reports Expired.
                if (data.code == 403 || data.code == 402 || data.code == 10001) {
                    LogUtils.tag("LitVideoLog")
                        .log("onSuccess: -----异常---$data------------${request.body}----")
                    membershipClient.clearLogin()
                    onInvalidLogin(LoginInvalid.Expired)
                }
            }
            // Independent of the check above and of the code: a failing get-user-info response
            // first reports invalid, then calls refreshAction.
            if (data is API<*> && request.url.toString().contains("https://api.service.example") && request.url.toString()
                    .contains("get-user-info")
            ) {
               refreshAction()
            }
        }
    }

    fun unregister() {

        apiClient.removeResponseListener(interceptor)
        accountRepository.setCallback(null)
    }
}
