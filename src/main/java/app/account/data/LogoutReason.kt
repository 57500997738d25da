package app.account.data

/** Why a signed-in session ended without the user signing out. */
enum class LogoutReason {
    LOGIN_OUT_BY_CHANGE_PASSWORD,
    LOGIN_OUT_BY_OTHER,
    LOGIN_INVALID,
}
