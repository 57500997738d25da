package app.account.data

/** Why a verification code is sent to the account's e-mail; code() is the type the server is sent. */
enum class NoticeAction(private val type: Int) {
    FORGET_PASSWORD(1),
    CANCEL_ACCOUNT(2),
    UPDATE_NOTICE_EMAIL(3);

    fun code(): Int = type
}
