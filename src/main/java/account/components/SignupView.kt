/*
 * Builds a sign-up form in Compose that collects an email, a password and a password confirmation,
 * then hands the email and password to the caller. Each validator returns a localized error
 * string, and an empty string means the input passed. Fields are checked when they lose focus and
 * again when the button is pressed. The email error comes back from the caller through tipEmail
 * and onChangeTipEmail, while both password errors are held in local saveable state.
 */
package account.components

import android.content.Context
import android.util.Patterns
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import account.R
import app.image2.clickOutsizeLoseFocus as clickOutsideLoseFocusComposed
import logging.StringUtils as PasswordValidator
import app.ui.components.AnnotatedStringText
import app.ui.components.ChildDesign as TagSpan
import app.ui.components.primaryGradientButton
import ui.theme.AppFontFamily
import ui.theme.LocalThemeColors

/**
 * Public entry point that forwards every argument unchanged to SignupScreen, differing only in
 * parameter order.
 */
@Composable
fun SignupView(
    tipEmail: String,
    isLoading: Boolean,
    onChangeTipEmail: (String) -> Unit,
    onSignup: (String, String) -> Unit,
    onSwitchLogin: () -> Unit,
) {
    SignupScreen(
        tipEmail = tipEmail,
        isLoading = isLoading,
        onSignup = onSignup,
        onSwitchLogin = onSwitchLogin,
        onChangeTipEmail = onChangeTipEmail
    )
}

/**
 * Lays out the logo, title, three fields, submit button and login link in one vertically scrolling
 * column, 16dp in from each side.
 */
@Composable
private fun SignupScreen(
    tipEmail: String,
    isLoading: Boolean,
    onSignup: (String, String) -> Unit,
    onSwitchLogin: () -> Unit,
    onChangeTipEmail: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 16.dp, end = 16.dp)
            .clickOutsideLoseFocusComposed()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .statusBarsPadding()
                .padding(vertical = 12.dp)
                .fillMaxWidth()
                .height(120.dp),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(id = common.R.drawable.ic_logo),
                contentDescription = null,
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .size(100.dp),
                contentScale = ContentScale.Crop,
            )
        }
        Text(
            stringResource(R.string.signup_title),
            modifier = Modifier
                .padding(top = 16.dp, bottom = 30.dp)
                .align(Alignment.Start),
            color = LocalThemeColors.current.primaryText,
            style = TextStyle(
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = AppFontFamily,
                lineHeight = 20.sp,
            ),
        )

        val context = LocalContext.current

        // The constant Unit key means this value is never reset by a key change, and
        // rememberSaveable keeps it across recomposition and configuration changes.
        var email by rememberSaveable(Unit) { mutableStateOf("") }

        // The email error is not kept here: on focus loss the validation result goes to
        // onChangeTipEmail, and the caller passes it back as tipEmail. An empty result clears the
        // shown error.
        EmailTextField(
            email,
            tipEmail,
            Modifier.fillMaxWidth(),
            enabled = !isLoading,
            onChangeEmail = { value -> email = value },
            onLoseFocus = { onChangeTipEmail(validateEmail(context, email)) },
        )

        var password by rememberSaveable(Unit) { mutableStateOf("") }
        // An empty string means no error is shown, the same convention the validators use for a
        // passing value.
        var passwordError by rememberSaveable(Unit) { mutableStateOf("") }
        var confirmPassword by rememberSaveable(Unit) { mutableStateOf("") }
        var confirmPasswordError by rememberSaveable(Unit) { mutableStateOf("") }

        PasswordTextField(
            password,
            passwordError,
            Modifier.fillMaxWidth(),
            enabled = !isLoading,
            onChangePassword = { value -> password = value },
            onLoseFocus = {
                passwordError = validatePassword(context, password)
                // Only re-check the confirmation once the user has typed one
                if (confirmPassword.isNotEmpty()) {
                    // This keeps the confirmation error in step with a changed password. For
                    // example, with confirmation "abc123" and the password changed to "abc124",
                    // this sets password_not_match, and setting the password back to "abc123"
                    // clears it.
                    confirmPasswordError = validateConfirmPassword(context, confirmPassword) {
                        password == confirmPassword
                    }
                }
            },
        )

        PasswordTextField(
            confirmPassword,
            confirmPasswordError,
            Modifier.fillMaxWidth(),
            label = stringResource(R.string.confirm_password),
            enabled = !isLoading,
            onChangePassword = { value -> confirmPassword = value },
            onLoseFocus = {
                confirmPasswordError = validateConfirmPassword(context, confirmPassword) {
                    password == confirmPassword
                }
            },
        )

        val focusManager = LocalFocusManager.current
        // The button stays disabled until all three fields are non-blank. On click it clears
        // focus, then runs the email, password and confirmation validators in that order. The
        // first non-empty result returns from the click without calling onSignup, so onSignup only
        // receives values that pass all three checks.
        primaryGradientButton(
            stringResource(R.string.signup_button),
            Modifier
                .padding(top = 12.dp)
                .fillMaxWidth()
                .height(54.dp),
            RoundedCornerShape(50),
            isLoading = isLoading,
            enabled = email.isNotBlank() && password.isNotBlank() && confirmPassword.isNotBlank(),
            onClick = {
                focusManager.clearFocus()
                if (validateEmail(context, email).isNotEmpty()) return@primaryGradientButton
                if (validatePassword(context, password).isNotEmpty()) return@primaryGradientButton
                if (validateConfirmPassword(context, confirmPassword) { input ->
                        input == password
                    }.isNotEmpty()
                ) return@primaryGradientButton
                onSignup(email, password)
            },
        )

        // Renders the login prompt, aligned to the start of the column, whose clickable part
        // switches to the login screen.
        AlreadyHaveAccount(
            Modifier
                .padding(top = 16.dp)
                .align(Alignment.Start),
            onSwitchLogin
        )
    }
}

@Composable
private fun AlreadyHaveAccount(modifier: Modifier, onSwitchLogin: () -> Unit) {
    val alreadyHaveAccountMsg = stringResource(R.string.already_have_account)
    val login = stringResource(R.string.login)
    // The remember has no keys, so the span is built once from the first login text and
    // onSwitchLogin. Later changes to either are not picked up by this span.
    val loginSpan = remember {
        TagSpan(
            childString = login,
            spanStyle = SpanStyle(
                color = Color(0xFFFD6E87),
                textDecoration = TextDecoration.Underline
            ),
            clickAction = onSwitchLogin
        )
    }

    AnnotatedStringText(
        modifier = modifier,
        style = TextStyle(
            color = Color(0xFFCACACA),
            fontSize = 12.sp,
            lineHeight = 15.32.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.End
        ),
        mainString = alreadyHaveAccountMsg,
        loginSpan
    )
}

/**
 * Rules are checked in order and the first failure wins. For example, "abc" returns
 * password_too_short and never reaches the PasswordValidator check, while any input of at least
 * six characters that the checker accepts returns "".
 */
fun validatePassword(context: Context, password: String): String {
    return when {
        password.isEmpty() -> context.getString(R.string.password_empty)
        password.length < 6 -> context.getString(R.string.password_too_short)
        !PasswordValidator.instance().check(password) -> context.getString(R.string.password_invalid)
        else -> ""
    }
}

/**
 * This applies the same three rules as validatePassword to the confirmation and then checks the
 * caller-supplied match predicate last. A short confirmation such as "abc" therefore reports
 * password_too_short rather than password_not_match. The predicate lets each call site decide
 * which password the confirmation is compared against.
 */
fun validateConfirmPassword(
    context: Context,
    confirm: String,
    isConfirmed: (String) -> Boolean
): String {
    return when {
        confirm.isEmpty() -> context.getString(R.string.password_empty)
        confirm.length < 6 -> context.getString(R.string.password_too_short)
        !PasswordValidator.instance().check(confirm) -> context.getString(R.string.password_invalid)
        !isConfirmed(confirm) -> context.getString(R.string.password_not_match)
        else -> ""
    }
}

/**
 * matches() requires the whole string to fit Patterns.EMAIL_ADDRESS, so text with leading or
 * trailing spaces is reported as email_invalid. Whitespace-only input passes the button's blank
 * check but fails here.
 */
fun validateEmail(context: Context, email: String): String {
    return when {
        email.isEmpty() -> context.getString(R.string.email_empty)
        !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> context.getString(R.string.email_invalid)
        else -> ""
    }
}
