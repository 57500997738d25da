/*
 * Carries the fields GoogleCredentialMapper copies from a sign-in credential, each nullable and
 * taken as is.
 */
package app.googlelogin

import android.net.Uri

data class GoogleLoginData(
    val displayName: String?,
    val familyName: String?,
    val givenName: String?,
    val googleIdToken: String?,
    val id: String?,
    val password: String?,
    val profilePictureUri: Uri?
)
