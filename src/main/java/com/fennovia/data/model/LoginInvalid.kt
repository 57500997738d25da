/*
 * Names three login-invalid cases: Expired, OutByOther and PwdChanged.
 */
package com.fennovia.data.model

enum class LoginInvalid {
    Expired,
    OutByOther,
    PwdChanged
}
