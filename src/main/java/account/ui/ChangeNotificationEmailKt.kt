/*
 * Builds the screen for changing the notification e-mail, where the user enters a new address,
 * requests a verification code for it and then submits the address with the code. The route
 * collects the view model's flows into state, passes plain values and view-model callbacks to the
 * screen, and feeds one-off events to an EmailEventCollector. The screen keeps the typed address,
 * its error text and the code in saveable states. Both the code request and the final submit check
 * the address first and only call the view model when the check returns an empty string.
 */
package account.ui

import account.components.EmailTextField as emailTextField
import account.components.CodeTextField as verificationCodeField
import accountres.R
import android.content.Context
import android.util.Patterns
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.components.topBar as AccountTopBar
import app.ui.components.BackGroundBox
import app.ui.components.primaryGradientButton
import ui.theme.LocalAppColors
import ui.theme.descriptionStyle
import ui.theme.emailStyle
import com.ellerix.membership.api.bean.MemberBean

/**
 * Writes the result of validateEmail into the notice state, so a valid address clears the error
 * because validateEmail returns an empty string for it.
 */
fun updateEmailError(context: Context, emailState: MutableState<String>, noticeState: MutableState<String>) {
    setNoticeText(noticeState, validateEmail(context, getEmailText(emailState)))
}

fun onCodeChanged(codeState: MutableState<String>, it: String) {
    setCodeText(codeState, it)
}

/**
 * Passed to the code field as a callback that does nothing.
 */
fun noOp() {
}

/**
 * Validates the new address and, if it is valid, asks for a verification code
 * for the change from the current account e-mail to the new one.
 */
fun confirmNoticeEmail(focusManager: FocusManager, context: Context, onVerify: (String, String) -> Unit, bean: MemberBean?, emailState: MutableState<String>, noticeState: MutableState<String>) {
    // Focus is cleared before the check so the field is no longer being edited when the error or
    // the code request follows.
    focusManager.clearFocus()
    val error = validateEmail(context, getEmailText(emailState))
    // A non-empty result is an error message: it is shown under the e-mail field and no code is
    // requested.
    if (error.length > 0) {
        setNoticeText(noticeState, error)
    } else {
        // With no member loaded yet the current e-mail is sent as an empty string; the first
        // argument is the account e-mail from the bean, the second the new address.
        val email = bean?.email ?: ""
        onVerify(email, getEmailText(emailState))
    }
}

/**
 * Validates the new address and, if it is valid, submits it together with the entered code.
 */
fun submitVerificationCode(focusManager: FocusManager, context: Context, onSubmit: (String, String) -> Unit, emailState: MutableState<String>, noticeState: MutableState<String>, codeState: MutableState<String>) {
    focusManager.clearFocus()
    val error = validateEmail(context, getEmailText(emailState))
    // The address is checked again because it can change after the code was requested.
    if (error.length > 0) {
        setNoticeText(noticeState, error)
    } else {
        // The code itself is not checked here; the button that calls this is only enabled while
        // both the address and the code are non-blank.
        onSubmit(getEmailText(emailState), getCodeText(codeState))
    }
}

/**
 * Entry point of the screen: wires [EmailVerifyViewModel] to [ChangeNotificationEmailScreen]
 * and reacts to the view model's one-off events.
 */
@Composable
fun ChangeNotificationEmailScreenRoute(viewModel: EmailVerifyViewModel = hiltViewModel(), onBack: () -> Unit) {
    // Error text shown below the verification code field.
    val codeErrorState = rememberSaveable(Unit) { createEmptyErrorState() }
    val uiState = viewModel.state.collectAsState()
    // Holds -1 until the flow first emits.
    val countdown = viewModel.userInfo.collectAsState(-1L)
    // Null until the flow emits, so the current address shows as empty text at first.
    val userInfo = viewModel.guestInfo.collectAsState(null)

    // The text kept in codeErrorState is passed as title, which the content hands to the code
    // field as its third argument.
    ChangeNotificationEmailScreen(
        bean = getMemberBean(userInfo),
        timer = getLongValue(countdown),
        uiState = getUiState(uiState),
        title = getStringValue(codeErrorState),
        modifier = Modifier.fillMaxSize(),
        onBack = onBack,
        onVerify = viewModel::updateNoticeEmail,
        onSubmit = viewModel::verifyEmail,
        onClose = { onNoticeEmailChanged(codeErrorState, it) },
    )

    // Captured during composition so the collector can resolve string resources outside of it.
    val context = LocalContext.current
    // Keyed on the flow, so collection restarts only if the view model exposes a different flow
    // instance, and it stops when the route leaves the composition.
    LaunchedEffect(viewModel.eventFlow) {
        // The collector writes the invalid-code message into codeErrorState, which the screen then
        // shows with the code field.
        viewModel.eventFlow.collect(EmailEventCollector(onBack, context, codeErrorState))
    }
}

/**
 * Creates a state holding an empty string.
 */
fun createEmptyErrorState(): MutableState<String> = mutableStateOf("")

/**
 * Sets [state]'s value to [currentString].
 */
fun onNoticeEmailChanged(state: MutableState<String>, currentString: String) {
    setStringValue(state, currentString)
}

/**
 * Returns the [String] held within a string state.
 */
fun getStringValue(state: MutableState<String>): String = state.value

/**
 * Sets [state]'s value to [s].
 */
fun setStringValue(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * Reading value during composition makes the caller recompose whenever the collected flow emits.
 */
fun getUiState(uiState: State<ChangeNotificationEmailState>): ChangeNotificationEmailState = uiState.value

fun getLongValue(countdown: State<Long>): Long = countdown.value

fun getMemberBean(userInfo: State<MemberBean?>): MemberBean? = userInfo.value

/**
 * Used by EmailEventCollector to write the invalid-code message into the state it was given.
 */
fun setStateText(state: MutableState<String>, input: String) {
    setStringValue(state, input)
}

/**
 * Returns an error message for [email], or an empty string when it is a valid address.
 */
fun validateEmail(context: Context, email: String): String {
    // The empty case is tested first so it gets its own message; a blank string such as "  " is
    // not empty and fails the pattern instead, getting the format message.
    if (email.length == 0) {
        return context.getString(R.string.email_empty_error)
    }
    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        return context.getString(R.string.email_format_error)
    }
    // An empty result means valid; callers test its length against 0.
    return ""
}

/**
 * Holds the typed address, its error text and the code itself, and passes them as states so the
 * content and the helper functions can both read and write them.
 */
@Composable
fun ChangeNotificationEmailScreen(
    bean: MemberBean?,
    timer: Long,
    uiState: ChangeNotificationEmailState,
    title: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onVerify: (String, String) -> Unit,
    onSubmit: (String, String) -> Unit,
    onClose: (String) -> Unit,
) {
    val context = LocalContext.current
    // rememberSaveable keeps the typed values across activity recreation; the Unit key never
    // changes, so they are never reset by a key.
    val emailState = rememberSaveable(Unit) { createEmptyEmailState() }
    val noticeState = rememberSaveable(Unit) { createEmptyNoticeState() }
    val codeState = rememberSaveable(Unit) { createEmptyCodeState() }
    val focusManager = LocalFocusManager.current
    BackGroundBox {
        ChangeNotificationEmailScreenContent(
            onBack = onBack,
            modifier = modifier,
            uiState = uiState,
            bean = bean,
            timer = timer,
            title = title,
            emailState = emailState,
            codeState = codeState,
            noticeState = noticeState,
            context = context,
            focusManager = focusManager,
            onVerify = onVerify,
            onSubmit = onSubmit,
        )
    }
}

/**
 * Creates a state holding an empty e-mail input.
 */
fun createEmptyEmailState(): MutableState<String> = mutableStateOf("")

/**
 * Returns the text of [emailState].
 */
fun getEmailText(emailState: MutableState<String>): String = emailState.value

/**
 * Sets [emailState]'s value to [text].
 */
fun setEmailText(emailState: MutableState<String>, text: String) {
    emailState.value = text
}

/**
 * Creates a state holding an empty notice text.
 */
fun createEmptyNoticeState(): MutableState<String> = mutableStateOf("")

/**
 * Returns the string currently held by [noticeState].
 */
fun getNoticeText(noticeState: MutableState<String>): String = noticeState.value

fun setNoticeText(noticeState: MutableState<String>, input: String) {
    noticeState.value = input
}

/**
 * Creates a state holding an empty verification code.
 */
fun createEmptyCodeState(): MutableState<String> = mutableStateOf("")

/**
 * Returns the string stored in [codeState].
 */
fun getCodeText(codeState: MutableState<String>): String = codeState.value

/**
 * Sets the text of [codeState] to [s].
 */
fun setCodeText(codeState: MutableState<String>, s: String) {
    codeState.value = s
}

@Composable
private fun ChangeNotificationEmailScreenContent(
    onBack: () -> Unit,
    modifier: Modifier,
    uiState: ChangeNotificationEmailState,
    bean: MemberBean?,
    timer: Long,
    title: String,
    emailState: MutableState<String>,
    codeState: MutableState<String>,
    noticeState: MutableState<String>,
    context: Context,
    focusManager: FocusManager,
    onVerify: (String, String) -> Unit,
    onSubmit: (String, String) -> Unit,
) {
    // System bar padding goes on the outer column so the top bar sits below the status bar; the
    // caller's modifier is applied to the inner column instead.
    Column(modifier = Modifier.statusBarsPadding().navigationBarsPadding().fillMaxSize()) {
        AccountTopBar(onBack = onBack)
        Column(
            modifier = modifier.padding(horizontal = 22.dp).fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.change_notification_email_title),
                modifier = Modifier.padding(top = 26.dp),
                color = LocalAppColors.current.textPrimary,
                fontSize = 22.sp,
            )
            Text(
                text = stringResource(R.string.change_notification_email_desc),
                modifier = Modifier.padding(top = 24.dp),
                color = LocalAppColors.current.textSecondary,
                style = descriptionStyle,
            )
            Text(
                text = stringResource(R.string.current_notification_email),
                modifier = Modifier.padding(top = 41.dp),
                color = LocalAppColors.current.textSecondary,
                style = descriptionStyle,
            )
            Row(
                modifier = Modifier.padding(top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_notification_email),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                )
                // Shows the member's current notification address on one line, cut with an
                // ellipsis when too long, and empty while no member is loaded.
                Text(
                    text = bean?.noticeEmail ?: "",
                    modifier = Modifier.padding(start = 8.dp),
                    color = LocalAppColors.current.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = emailStyle,
                )
            }

            // Editing is disabled while the address is being submitted or a code is being
            // requested; the last callback re-runs the check and updates the error text.
            emailTextField(
                getEmailText(emailState),
                getNoticeText(noticeState),
                Modifier.padding(top = 32.dp).fillMaxWidth(),
                stringResource(R.string.new_notification_email_hint),
                !uiState.isCommitting && !uiState.isGetLoading,
                { onNewEmailChanged(emailState, it) },
                { updateEmailError(context, emailState, noticeState) },
            )
            // The field gets the countdown, the code, the error text, the same enabled rule, and
            // isGetLoading as its loading flag; its last callback requests a code through
            // confirmNoticeEmail.
            verificationCodeField(
                timer,
                getCodeText(codeState),
                title,
                Modifier.fillMaxWidth(),
                !uiState.isCommitting && !uiState.isGetLoading,
                uiState.isGetLoading,
                { onCodeChanged(codeState, it) },
                { noOp() },
                { confirmNoticeEmail(focusManager, context, onVerify, bean, emailState, noticeState) },
            )
            // The button shows loading while committing and is enabled only when both address and
            // code are non-blank, so "  " in either disables it.
            primaryGradientButton(
                stringResource(R.string.change_notification_email_confirm),
                Modifier.fillMaxWidth().height(48.dp),
                isLoading = uiState.isCommitting,
                enabled = !getEmailText(emailState).isBlank() && !getCodeText(codeState).isBlank(),
                onClick = { submitVerificationCode(focusManager, context, onSubmit, emailState, noticeState, codeState) },
            )
        }
    }
}

/**
 * Only the address changes here; an earlier error text stays until the address is checked again.
 */
fun onNewEmailChanged(emailState: MutableState<String>, it: String) {
    setEmailText(emailState, it)
}
