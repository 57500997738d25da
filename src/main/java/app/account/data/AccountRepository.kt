/*
 * Wraps the account API taken from the injected ApiClient, sending the client's clientId with
 * every request and softwareCode with most of them. Most methods return the API result unchanged.
 * Successful sign-in, verification and registration results, and some OAuth or bind results, go to
 * userStore.saveUser. Member edits read the current member from memberFlow, send one field through
 * editMemberInfo, and on success save a copied member through saveMember. A response listener
 * registered at construction clears the login and calls the callback from setCallback when a 403
 * arrives. startSync cancels the member refresh held in syncJob before launching another.
 */
package app.account.data

import javax.inject.Inject
import javax.inject.Singleton
import android.content.Context
import android.net.Uri
import android.os.Build
import app.api.ApiResults
import app.listener.ResponseListener
import app.membership.client.ApiClient
import app.support.CryptoUtils
import app.support.UriFiles
import kotlinx.coroutines.Dispatchers
import com.alibaba.fastjson.JSON
import com.ellerix.membership.api.bean.MemberBean
import com.ellerix.membership.api.bean.OAuthInfo
import com.ellerix.membership.api.bean.OrderBean
import com.ellerix.membership.api.bean.Page
import com.ellerix.membership.api.bean.PermissionBean
import com.mfccgroup.android.httpclient.adapter.API
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

@Singleton
class AccountRepository @Inject constructor(
    private val client: ApiClient
) {

    private val api = client.accountApi
    private val clientId = client.clientId
    private val userStore = client.userApi
    /**
     * userFlow and memberFlow are obtained once at construction, and observeUser returns that same
     * userFlow instance.
     */
    val userFlow = userStore.userFlow()
    fun observeUser() = userFlow
    val memberFlow = userStore.memberFlow()

    /**
     * Read by the 403 listener; setCallback replaces it, so only the most recently set callback is
     * told.
     */
    private var callback: ((LogoutReason) -> Unit)? = null

    /** Who is told when the session ends for a [LogoutReason]; null removes it. */
    fun setCallback(callback: ((LogoutReason) -> Unit)?) {
        this.callback = callback
    }

    init {
        // An account call refused for its login (403, as the service's calls are) ends the session.
        client.http.addResponseListener(object : ResponseListener {
            override fun onResponse(request: Request, response: Any?) {
                // The listener is attached to client.http and so sees every response it delivers,
                // not only this class's calls. Any API body with code 403 triggers it, and
                // clearLogin runs before the callback is checked for null, so the login is cleared
                // even when no callback is set.
                if (response is API<*> && response.code == 403) {
                    client.clearLogin()
                    callback?.invoke(LogoutReason.LOGIN_INVALID)
                }
            }
        })
    }

    /**
     * A getter, so client.softwareCode is read again on every request rather than captured once.
     */
    val softwareCode: String
        get() = client.softwareCode

    // Outgoing API calls
    suspend fun signIn(account: String, countryCode: String = client.softwareCodeProvider()): API<*> {
        // countryCode fills two argument slots and defaults to client.softwareCodeProvider(),
        // evaluated on each call. The result is returned whether or not it succeeded, and only a
        // success passes result.dataOrNull, possibly null, to saveUser.
        val result = api.userTokenLogin(account, countryCode, countryCode, clientId, softwareCode)
        if (result.isSuccess) {
            userStore.saveUser(result.dataOrNull)
        }
        return result
    }

    suspend fun verifyCode(privateCode: String, email: String, city: String = client.softwareCodeProvider()): API<*> {
        // Same flow as signIn but through userLogin; city fills two argument slots.
        val result = api.userLogin(privateCode, email, city, city, clientId, softwareCode)
        if (result.isSuccess) {
            userStore.saveUser(result.dataOrNull)
        }
        return result
    }

    suspend fun register(
        code: String,
        emailDynamic: String,
        json: String,
        password: String,
        authParam: String? = null,
        countryCode: String = client.softwareCodeProvider()
    ): API<*> {
        // A null authParam is sent as an empty string, and countryCode again fills two slots.
        val result = api.userRegister(
            code, emailDynamic, countryCode, countryCode,
            json, password, clientId, softwareCode,
            authParam.orEmpty()
        )
        if (result.isSuccess) {
            userStore.saveUser(result.dataOrNull)
        }
        return result
    }

    suspend fun loginWithOAuth(
        code: String,
        terminalId: String,
        oauth: OAuthInfo,
        authParam: String? = null,
        createUpdate: Int = 0
    ): API<*> {
        // Fills a missing softwareCode on the caller's own oauth object, so the caller sees the
        // change after the call returns.
        if (oauth.softwareCode == null) {
            oauth.softwareCode = client.softwareCodeProvider()
        }
        // The oauth object is serialized with fastjson and then passed through CryptoUtils.encrypt
        // before it is sent.
        val json = CryptoUtils.encrypt(JSON.toJSON(oauth).toString())
        val result = api.authLogin(code, terminalId, json, clientId, authParam.orEmpty(), createUpdate)
        if (result.isSuccess) {
            // Only a bind state of 4 or 2 stores the user
            if (result.data?.isBind == 4 || result.data?.isBind == 2) {
                userStore.saveUser(result.dataOrNull)
            }
        }
        return result
    }

    suspend fun checkBindStatus(
        account: String,
        emailDynamic: String,
        bindStatus: String
    ): API<*> {
        // A success with any bind state other than 4 or 2 is still returned to the caller, but
        // without saving anything.
        val result = api.authBindEmail(account, emailDynamic, bindStatus, clientId)
        if (result.isSuccess) {
            // Only a bind state of 4 or 2 stores the user
            if (result.data?.isBind == 4 || result.data?.isBind == 2) {
                userStore.saveUser(result.dataOrNull)
            }
        }
        return result
    }

    suspend fun resetPassword(
        email: String,
        scene: NoticeAction,
        password: String? = null,
        device: String = Build.DEVICE
    ): API<*> {
        // For FORGET_PASSWORD a null password throws IllegalStateException before any request.
        // Every other scene sends an empty value even when a password is given.
        return api.sendVerificationCode(
            if (scene == NoticeAction.FORGET_PASSWORD) checkNotNull(password) else "",
            email, scene.code(), clientId, device, softwareCode
        )
    }

    suspend fun logout(city: String): API<*> {
        // client.logout runs only after a successful cancelAccount; a failure returns the result
        // without calling it.
        val result = api.cancelAccount(softwareCode, city, clientId)
        if (result.isSuccess) {
            client.logout()
        }
        return result
    }

    // Sets a new password for email once its verification code is given.
    suspend fun reportDevice(email: String, code: String, password: String, device: String = Build.DEVICE): API<*> =
        api.updatePassword(email, code, password, clientId, device, softwareCode)

    suspend fun sendVerifyCode(account: String, locale: String): API<*> {
        return api.checkEmailRegister(account, locale, clientId)
    }

    /**
     * Sends user and temp with reason.code(), and by default the device name, to
     * checkVerificationCode.
     */
    suspend fun queryPlan(
        user: String,
        reason: NoticeAction,
        temp: String,
        data: String = Build.DEVICE,
    ): API<*> = api.checkVerificationCode(
        user, temp, clientId, data,
        reason.code(), softwareCode
    )

    /**
     * page and pageSize are passed through as given, and a null userId becomes an empty string.
     */
    suspend fun listPage(
        page: Int,
        pageSize: Int = 20,
        userId: String? = null
    ): API<Page<OrderBean>> = api.getOrders(page, pageSize, clientId, userId.orEmpty(), softwareCode)

    suspend fun fetchRecords(id: Int = 0): API<List<PermissionBean>> {
        // id defaults to 0 and goes to getPermissions unchanged.
        return api.getPermissions(clientId, id, softwareCode)
    }

    suspend fun save(
        feedback: String,
        repairsId: String,
        createdClients: String,
        type: String = Build.DEVICE,
        typeName: String = "",
    ): API<*> {
        // type defaults to the device name and typeName to an empty string.
        return api.addSupportQuestion(feedback, repairsId, createdClients, clientId, type, softwareCode, typeName)
    }

    suspend fun fetchUserInfo(): API<*> {
        // Returns the getPermissionStatus result; nothing is stored.
        return api.getPermissionStatus(clientId)
    }

    suspend fun fetchMemberInfo(): API<MemberBean> {
        val result = api.getMemberInfo(clientId)
        if (result.isSuccess) {
            // Only a success reaches saveMember; a failure does not call it.
            userStore.saveMember(result.dataOrNull)
        }
        return result
    }

    suspend fun fetchDeviceInfo(): API<*> {
        // Sends clientId, the device name and softwareCode to loadCountryList.
        return api.loadCountryList(clientId, Build.DEVICE, softwareCode)
    }

    /**
     * Public and mutable; each startSync call replaces it.
     */
    var syncJob: Job? = null

    // Cancels a running sync and starts a new member info refresh
    suspend fun startSync() {
        // Running on Main keeps the read, cancel and replace of syncJob on one thread. launch
        // starts a child of the withContext scope, so startSync suspends until the new
        // fetchMemberInfo finishes.
        withContext(Dispatchers.Main) {
            syncJob?.cancel()
            syncJob = launch { fetchMemberInfo() }
        }
    }

    suspend fun updateName(value: String): API<*> {
        // The member is read before the request, so the saved copy is built from that earlier
        // value; a null member passes null to saveMember.
        val member = memberFlow.first()
        val result = api.editMemberInfo(
            firstName = value, lang = softwareCode, pid = clientId
        )
        if (result.isSuccess) {
            val updated = member?.copy(firstName = value)
            userStore.saveMember(updated)
        }
        return result
    }

    suspend fun updateEmail(value: String): API<*> {
        // Sends value as headPhoto and copies it into headPhoto; uploadAvatar calls this with the
        // uploaded image's URL.
        val member = memberFlow.first()
        val result = api.editMemberInfo(
            headPhoto = value, lang = softwareCode, pid = clientId
        )
        if (result.isSuccess) {
            val updated = member?.copy(headPhoto = value)
            userStore.saveMember(updated)
        }
        return result
    }

    suspend fun updatePhone(value: String): API<*> {
        // Sends value as birthday and copies it into the member's birthday.
        val member = memberFlow.first()
        val result = api.editMemberInfo(
            birthday = value, lang = softwareCode, pid = clientId
        )
        if (result.isSuccess) {
            val updated = member?.copy(birthday = value)
            userStore.saveMember(updated)
        }
        return result
    }

    suspend fun updateGender(value: String): API<*> {
        // Sends value as gender and copies it into the member's gender.
        val member = memberFlow.first()
        val result = api.editMemberInfo(
            gender = value, lang = softwareCode, pid = clientId
        )
        if (result.isSuccess) {
            val updated = member?.copy(gender = value)
            userStore.saveMember(updated)
        }
        return result
    }

    suspend fun updateBirthday(value: String): API<*> {
        // Sends value as lastName and copies it into the member's lastName.
        val member = memberFlow.first()
        val result = api.editMemberInfo(
            lastName = value, lang = softwareCode, pid = clientId
        )
        if (result.isSuccess) {
            val updated = member?.copy(lastName = value)
            userStore.saveMember(updated)
        }
        return result
    }

    suspend fun updatePair(label: String, labelCode: String): API<*> {
        val member = memberFlow.first()
        // Only labelCode goes to the server, as the country code. The label is kept locally only.
        val result = api.editMemberInfo(
            countryCode = labelCode, lang = softwareCode, pid = clientId
        )
        if (result.isSuccess) {
            val updated = member?.copy(
                country = label,
                countryCode = labelCode
            )
            userStore.saveMember(updated)
        }
        return result
    }

    suspend fun updateAddress(country: String, countryAlias: String): API<*> {
        val member = memberFlow.first()
        // Only countryAlias goes to the server, as the address. The country name is stored
        // locally only.
        val result = api.editMemberInfo(
            address = countryAlias, lang = softwareCode, pid = clientId
        )
        if (result.isSuccess) {
            val updated = member?.copy(
                country = country,
                address = countryAlias
            )
            userStore.saveMember(updated)
        }
        return result
    }

    suspend fun updateFlag(isNotice: String, message: String): API<*> {
        // Unlike the other edits, the member is read only after a successful request, and
        // modifiedNoticeEmail is set to 1 together with the new noticeEmail.
        val result = api.editNoticeEmail(clientId, softwareCode, isNotice, message)
        if (result.isSuccess) {
            // Save value to store
            val member = memberFlow.first()
            val updated = member?.copy(
                modifiedNoticeEmail = 1,
                noticeEmail = isNotice
            )
            userStore.saveMember(updated)
        }
        return result
    }

    suspend fun uploadAvatar(context: Context, uri: Uri): API<*> {
        // When uriToFile gives null, a failure result with code 444 is returned before any copy or
        // request.
        val orig = UriFiles.uriToFile(context, uri) ?: return ApiResults.failure(444, null, "function uri to file return empty")
        val dest = UriFiles.copyToFile(context, orig)

        // clientId goes as the information_sources form field, and the copied file as the avatar
        // part typed application/octet-stream.
        val id = MultipartBody.Part.createFormData("information_sources", clientId)
        val part = MultipartBody.Part.createFormData(
            "avatar", dest.name,
            dest.asRequestBody("application/octet-stream".toMediaType())
        )
        val result = api.uploadAvatar(id, part)
        if (result.isSuccess) {
            val url = result.data?.url
            // A success with a non-blank URL returns the result of updateEmail, which sends that
            // URL as headPhoto and saves it to the member.
            if (url != null && !url.isBlank()) return updateEmail(result.data?.url!!)
        }

        // Reached after a failed upload and also after a success whose URL is null or blank,
        // passing result.code and result.msg along with the text upload file failed.
        return ApiResults.failure(result.code, "upload file failed", result.msg)
    }
}
