/*
 * Builds a login form in Compose: a logo, a title, email and password fields, a forgot-password
 * link, a login button and a sign-up prompt. LoginView is the public entry point and passes its
 * arguments on to LoginScreen. LoginScreen keeps the typed email and password in saveable local
 * state. The error tips and the loading flag come from the caller, which gets tip updates through
 * the onChangeTip callbacks when a field loses focus. The login button runs the password checks
 * again and calls onLogin only when every check passes.
 */
package account.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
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
import app.ui.components.AnnotatedStringText as ActionText
import app.ui.components.ChildDesign
import app.ui.components.primaryGradientButton
import common.R as CommonR
import logging.StringUtils
import app.image2.clickOutsizeLoseFocus as clearFocusOnTap
import ui.theme.LocalAppColors
import ui.theme.SmallTextStyle
import ui.theme.TitleFontFamily

/**
 * Shows the prompt text with an underlined span that calls onSwitchSignUp when tapped.
 */
@Composable
private fun DontHaveAccount(modifier: Modifier, onSwitchSignUp: () -> Unit){
    val text = stringResource(R.string.dont_have_account)
    val signUp = stringResource(R.string.sign_up)
    // remember has no keys, so the span keeps the signUp text and the onSwitchSignUp lambda from
    // its first composition.
    val signUpSpan = remember {
        ChildDesign(
            childString = signUp,
            spanStyle = SpanStyle(
                color = Color(0xFFFD6E87), textDecoration = TextDecoration.Underline),
            clickAction = onSwitchSignUp
        )
    }
    // The span is the trailing positional argument after mainString.
    ActionText(
        modifier = modifier,
        style = TextStyle(
            color = Color(0xFFCACACA), fontSize =
                12.sp, fontWeight = FontWeight.Normal, lineHeight =
                15.32.sp, textAlign = TextAlign.Center
        ),
        mainString = text,
        signUpSpan
    )
}

@Composable
private fun LoginScreen(
    defaultEmail: String, tipEmail: String,
    tipPassword: String, isLoading: Boolean,
    onLogin: (String, String) -> Unit,
    onSwitchSignUp: () -> Unit,
    onForgetPassword: () -> Unit,
    onChangeTipEmail: (String) -> Unit,
    onChangeTipPassword: (String) -> Unit){
    // The column scrolls vertically, so the button and the sign-up prompt can still be reached
    // when the form is taller than the screen.
    Column(modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(horizontal = 16.dp)
        .clearFocusOnTap().verticalScroll(rememberScrollState())){
        Box(modifier = Modifier.statusBarsPadding().padding(vertical = 12.dp).fillMaxWidth()
            .height(120.dp), contentAlignment = Alignment.Center){
            Image(painter = painterResource(CommonR.drawable.app_logo), contentDescription = null,
                modifier = Modifier.clip(RoundedCornerShape(20.dp)).size(100.dp),
                contentScale = ContentScale.Crop)
        }
        Text(text = stringResource(CommonR.string.login_title),
            color = LocalAppColors.current.textPrimary,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            style = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold,
                fontFamily = TitleFontFamily, lineHeight = 28.sp))
        val context = LocalContext.current
        // defaultEmail only sets the first value. Later, saved or restored state wins, so a new
        // defaultEmail does not replace text that is already held.
        var email by rememberSaveable(Unit) { mutableStateOf(defaultEmail) }
        // When the field loses focus, an empty email sets the email_empty tip and any other value
        // clears the tip with an empty string. The email format is not checked.
        EmailTextField(email = email, tips = tipEmail, modifier = Modifier.padding(top = 30.dp).fillMaxWidth(),
            enabled = !isLoading, onChangeEmail = {
                email = it }, onLoseFocus = { if (email.isEmpty()) { onChangeTipEmail(context.getString(
            R.string.email_empty)) } else { onChangeTipEmail("") } })
        // The password starts empty and is kept across recomposition and state restore, the same
        // way as the email.
        var password by rememberSaveable(Unit) { mutableStateOf("") }
        // Reports the first failing password rule as the tip, or clears it
        PasswordTextField(password = password, passwordTips = tipPassword, modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading, onChangePassword = {
                password = it }, onLoseFocus = { if (password.isEmpty()) {
            // The rules run in order, so "abc" fails the length rule (3 < 6) and shows
            // password_too_short without reaching StringUtils.
            onChangeTipPassword(context.getString(R.string.password_empty)) } else if (password.length <
            6) { onChangeTipPassword(context.getString(
            R.string.password_too_short)) } else if (!StringUtils.instance().check(password)) {
            onChangeTipPassword(context.getString(R.string.password_invalid)) } else { onChangeTipPassword("") } })
        Text(text = stringResource(R.string.forget_password),
            modifier = Modifier.padding(top = 6.dp).align(Alignment.End).clickable(onClick = onForgetPassword),
            color = Color(0xFFCACACA), style = SmallTextStyle)
        // The focus manager is read during composition so the button's onClick can use it later.
        val focusManager = LocalFocusManager.current
        // isNotBlank also rejects whitespace, so "   " keeps the button disabled, but "  x"
        // enables it.
        primaryGradientButton(text = stringResource(R.string.login), modifier =
            Modifier.padding(top = 24.dp).fillMaxWidth().height(54.dp), shape = RoundedCornerShape(50),
            isLoading = isLoading, enabled = email.isNotBlank() && password.isNotBlank() && !isLoading, onClick = {
                if (email.isEmpty() || password.length < 6 || !StringUtils.instance().check(password)) {
                    // When a check fails, focus is cleared and onLogin is not called.
                    focusManager.clearFocus()
                } else {
                    onLogin(email, password)
                } })
        DontHaveAccount(modifier = Modifier.padding(top = 16.dp).align(Alignment.CenterHorizontally),
            onSwitchSignUp = onSwitchSignUp)
    }

}
/**
 * The caller owns isLoading and both tips. A tip only appears after the caller feeds back the
 * value it received through onChangeTipEmail or onChangeTipPassword.
 */
@Composable
fun LoginView(
    defaultEmail: String, isLoading: Boolean, tipEmail: String,
    tipPassword: String,
    onChangeTipEmail: (String) -> Unit,
    onChangeTipPassword: (String) -> Unit,
    onLogin: (String, String) -> Unit,
    onSwitchSignUp: () -> Unit, onForgetPassword: () -> Unit,
) {
    // The arguments are positional and in a different order from this function's parameters.
    // Reordering either list could silently swap strings or lambdas of the same type.
    LoginScreen(defaultEmail, tipEmail, tipPassword, isLoading,
        onLogin, onSwitchSignUp, onForgetPassword, onChangeTipEmail, onChangeTipPassword)
}
