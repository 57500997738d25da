/*
 * Copies the seven fields of a SignInCredential one-to-one into a GoogleLoginData, and the
 * launcher callback in GoogleLogin.kt calls it on each successful sign-in.
 */
package app.googlelogin

import com.google.android.gms.auth.api.identity.SignInCredential

object GoogleCredentialMapper {
    fun fromCredential(
        signInCredential: SignInCredential
    ): GoogleLoginData {
        // Nullable values pass through unchanged; nothing is validated or defaulted here.
        return GoogleLoginData(
            displayName = signInCredential.displayName,
            familyName = signInCredential.familyName,
            givenName = signInCredential.givenName,
            googleIdToken = signInCredential.googleIdToken,
            id = signInCredential.id,
            password = signInCredential.password,
            profilePictureUri = signInCredential.profilePictureUri,
        )
    }
}
