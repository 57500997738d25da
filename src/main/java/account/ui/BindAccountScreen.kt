/*
 * Renders the account-binding screen and drives it from a view model. BindAccountScreenRoute
 * collects the view model's ContentState flow and passes it, with the user's avatar, name and
 * email, into BindAccountScreen. That screen wraps ContentUI's header and footer around the
 * state-specific form built by GetContentUI. User actions leave through callbacks to the view
 * model, and one-off events from its action flow come back through BindAccountEventCollector. The
 * error tip is a single saveable value in the route, written both by the forms' focus-loss
 * validation and by incoming message events, and read back down into the input fields.
 */
package account.ui

import android.util.Log
import android.util.Patterns
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.components.primaryGradientButton
import app.ui.components.WhiteButton as whiteButton
import app.image2.ImageLoaders.rememberCacheAsyncImage as loadImageFromUrl
import resources.ImageResources
import resources.StringResources
import account.components.EmailTextField as updateCodeTextField
import account.components.PasswordTextField as updatePasswordTextField
import ui.theme.BodyTextStyle
import ui.theme.ButtonTextStyle
import ui.theme.HeadlineTextStyle
import ui.theme.LabelTextStyle
import ui.theme.LocalAppColors
import logging.StringUtils

/**
 * Stateless: every value and action comes from the caller. The Scaffold's inner padding is applied
 * to the Box so the content stays clear of the window insets.
 */
@Composable
fun BindAccountScreen(
    contentState: ContentState,
    loginType: String,
    currentErrorTips: String,
    onErrorTipsChange: (String) -> Unit,
    isLoading: Boolean,
    email: String,
    headPhoto: String,
    userName: String,
    backToLogin: () -> Unit,
    onCheckEmailRegister: (String) -> Unit,
    onBindClick: (String) -> Unit,
    toBindAnotherEmail: () -> Unit,
) {

    // 主UI渲染
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        containerColor = LocalAppColors.current.background,
    ) {
        Box(modifier = Modifier
          .padding(it)
          .fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Values are passed as lambdas, so ContentUI reads them only when it runs, and the
            // title is resolved from the current state at that point.
            ContentUI(contentState,
                loginType,
                { headPhoto },
                { userName },
                { email },
                { getStateTitleRes(contentState) },
                backToLogin
            ) {
                GetContentUI(
                    contentState,
                    isLoading,
                    currentErrorTips,
                    onErrorTipsChange,
                    onCheckEmailRegister,
                    onBindClick,
                    toBindAnotherEmail
                )
            }
        }
    }
}

/**
 * Maps each ContentState to its title string resource. The when has no else branch, so a new state
 * fails to compile until it gets a title here.
 */
private fun getStateTitleRes(state: ContentState): Int = when (state) {
    is ContentState.EmailCheckState -> StringResources.titleEmailCheck
    ContentState.PasswordState -> StringResources.titlePassword
    ContentState.CodeState -> StringResources.titleCode
    ContentState.RecoveryState -> StringResources.titleRecovery
    ContentState.LoadingState -> StringResources.titleLoading
}


/**
 * Shared frame for every state, from top to bottom: a fixed heading, the avatar with an optional
 * provider badge and the user name, the state's title, the account email, the caller's form, and
 * finally a centred back-to-login link.
 */
@Composable
private fun ContentUI(
    contentState: ContentState,
    loginType: String,
    headPhoto: () -> String?,
    userName: () -> String,
    email: () -> String,
    title: () -> Int,
    onBack: () -> Unit,
    content: @Composable () -> Unit,
) {
    val colors = LocalAppColors.current
    Column(
        modifier = Modifier.padding(start = 21.dp, end = 21.dp, top = 18.dp)
    ) {
        Text(
            text = stringResource(StringResources.bindAccountTitle),
            style = HeadlineTextStyle.copy(color = LocalAppColors.current.black2A1F2B)
        )
        Row(
            modifier = Modifier.padding(top = 24.dp, bottom = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(contentAlignment = Alignment.BottomEnd) {
                // A null photo is passed as an empty string, and both the placeholder and the
                // error image are the default avatar.
                Image(
                    painter = loadImageFromUrl(
                        headPhoto() ?: "",
                        placeholder = ImageResources.defaultAvatar,
                        error = ImageResources.defaultAvatar
                    ),
                    contentDescription = "face",
                    modifier = Modifier
                        .size(56.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
                // The Box alignment draws the badge at the avatar's bottom-right corner. The match
                // is exact and case-sensitive, so only "google" gets a badge.
                if (loginType == "google") {
                    Image(painterResource(ImageResources.googleIcon), "auth type icon")
                } else if (loginType == "facebook") {
                    // Facebook accounts show no badge.
                }
            }
            Text(
                text = userName(),
                modifier = Modifier.padding(start = 12.dp),
                style = BodyTextStyle.copy(color = LocalAppColors.current.black2A1F2B)
            )
        }
        Text(text = stringResource(title()), style = LabelTextStyle, color = colors.blue18AFF)
        // In CodeState the user types a new email below, so the current one is not shown.
        if (contentState != ContentState.CodeState) {
            Text(
                text = email(),
                style = BodyTextStyle.copy(color = LocalAppColors.current.black2A1F2B),
                modifier = Modifier.padding(top = 20.dp, bottom = 20.dp)
            )
        }
        // The form from GetContentUI sits between the email and the back link.
        content()
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(StringResources.backToLogin),
                modifier = Modifier
                    .padding(12.dp)
                    .clickable { onBack() },
                color = colors.blue18AFF,
                textAlign = TextAlign.Center,
                style = BodyTextStyle
            )
        }
    }
}

/**
 * Both button wrappers apply the same padding, full width and 44dp height, so buttons in every
 * form match; the loading and enabled values pass straight through.
 */
@Composable
private fun CustomPrimaryButton(
    text: String,
    loading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    primaryGradientButton(text, Modifier
        .padding(vertical = 8.dp, horizontal = 12.dp)
        .fillMaxWidth()
        .height(44.dp), isLoading = loading, enabled = enabled, onClick = onClick)
}

@Composable
private fun CustomWhiteButton(
    text: String,
    loading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    whiteButton(text, ButtonTextStyle, modifier = Modifier
        .padding(vertical = 8.dp, horizontal = 12.dp)
        .fillMaxWidth()
        .height(44.dp), loading = loading, enabled = enabled, onClick = onClick)
}

/**
 * Chooses the form for the current state. Each text-entry branch keeps its own saveable input and
 * validates it when the field loses focus, sending an error message or an empty string through
 * onErrorTipsChange. On click it checks the same rules again before calling out.
 */
@Composable
fun GetContentUI(
    contentState: ContentState,
    isLoading: Boolean,
    errorTips: String,
    onErrorTipsChange: (String) -> Unit,
    onCheckEmailRegister: (String) -> Unit,
    onBindClick: (String) -> Unit,
    toBindAnotherEmail: () -> Unit,
) {
    when (contentState) {
        is ContentState.EmailCheckState -> {
            Column {
                // Sends the email held in the state itself, not typed input, and shows a spinner
                // while loading.
                CustomPrimaryButton(stringResource(StringResources.checkEmailButton), isLoading) {
                onCheckEmailRegister(contentState.email)
                }


                CustomWhiteButton(stringResource(StringResources.bindAnotherEmailButton)) { toBindAnotherEmail() }


            }
        }

        ContentState.PasswordState -> {
            // Runs on every recomposition of this branch, not only when the branch is entered.
            Log.i("TAG", "GetContentUI: InputPassword")
            // Keyed by the state, so the typed password survives configuration changes but starts
            // empty again when the key changes.
            var newPassword by rememberSaveable(contentState) { mutableStateOf("") }
            val focusManager = LocalFocusManager.current
            val context = LocalContext.current
            Column {
                updatePasswordTextField(newPassword, errorTips, Modifier.fillMaxWidth(), enabled = !isLoading, onChangePassword = {
                    newPassword = it

                }, onLoseFocus = {
                            when {
                                // Order matters because the first failing rule wins: "" reports no
                                // password, and "abc" reports too short without ever reaching the
                                // StringUtils check.
                                newPassword.isEmpty() -> {
                                    onErrorTipsChange(context.getString(StringResources.errorNoPassword))
                                }

                                newPassword.length < 6 -> {
                                    onErrorTipsChange(context.getString(StringResources.errorPasswordTooShort))
                                }

                                !StringUtils.instance().check(newPassword) -> {
                                    onErrorTipsChange(context.getString(StringResources.errorNoSpecialCharacter))
                                }

                                else -> onErrorTipsChange("")
                            }

                    })

                // The button is enabled as soon as anything is typed, so the click must apply the
                // rules again. For example, "abc12" enables it, but at five characters the click
                // only clears focus.
                CustomPrimaryButton(
                    stringResource(StringResources.bindButton),
                    isLoading,
                    !isLoading && newPassword.isNotEmpty()
                ) {
                    if (newPassword.length >= 6 && StringUtils.instance().check(newPassword)) {
                        onBindClick(newPassword)
                    } else {
                        // Invalid input is never sent; the click only clears focus.
                        focusManager.clearFocus()
                    }
                }
            }
        }

        ContentState.CodeState -> {
            // Holds a new email address typed by the user, kept per state like the password
            // inputs.
            var email by rememberSaveable(contentState) { mutableStateOf("") }
            val focusManager = LocalFocusManager.current
            val context = LocalContext.current
            Column(modifier = Modifier.padding(top = 20.dp)) {
                updateCodeTextField(email, errorTips, Modifier
                    .padding(top = 18.dp)
                    .fillMaxWidth(), enabled = !isLoading, onChangeEmail = {
                    email = it

                }, onLoseFocus = {
                    when {
                        email.isEmpty() -> {
                            onErrorTipsChange(context.getString(StringResources.errorNoEmail))
                        }

                        !Patterns.EMAIL_ADDRESS.matcher(email)
                            .matches() -> {
                            onErrorTipsChange(context.getString(StringResources.errorEmailFormat))
                        }

                        else -> onErrorTipsChange("")
                    }

                })
                // Only emptiness gates the button; the format is checked on click.
                val canSubmit = email.isNotEmpty()
                CustomPrimaryButton(stringResource(StringResources.bindButton), isLoading, canSubmit) {

                    if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        focusManager.clearFocus()
                    } else {
                        // A valid new email goes to the same registration check that
                        // EmailCheckState uses.
                        onCheckEmailRegister(email)
                    }

                }
            }

        }

        ContentState.RecoveryState -> {
            // Applies the same rules and click check as the password branch, but with its own
            // button label and a second button for switching email.
            var recoveryPassword by rememberSaveable(contentState) { mutableStateOf("") }
            val focusManager = LocalFocusManager.current
            val context = LocalContext.current
            Column {
                updatePasswordTextField(recoveryPassword, errorTips, enabled = !isLoading, onChangePassword = {
                    recoveryPassword = it

                }, onLoseFocus = {
                    when {
                        recoveryPassword.isEmpty() -> {
                            onErrorTipsChange(context.getString(StringResources.errorNoPassword))
                        }

                        recoveryPassword.length < 6 -> {
                            onErrorTipsChange(context.getString(StringResources.errorPasswordTooShort))
                        }

                        !StringUtils.instance().check(recoveryPassword) -> {
                            onErrorTipsChange(context.getString(StringResources.errorNoSpecialCharacter))
                        }

                        else -> onErrorTipsChange("")
                    }

                })
                CustomPrimaryButton(
                    stringResource(StringResources.recoveryBindButton),
                    isLoading,
                    !isLoading && recoveryPassword.isNotEmpty()
                ) {
                    if (recoveryPassword.length >= 6 && StringUtils.instance().check(recoveryPassword)) {
                        onBindClick(recoveryPassword)
                    } else {
                        focusManager.clearFocus()
                    }
                }
                // Disabled while loading, so the email cannot be switched while a request is
                // running.
                CustomWhiteButton(stringResource(StringResources.useAnotherEmailButton), isLoading, !isLoading) {
                    toBindAnotherEmail()
                }
            }
        }

        ContentState.LoadingState -> {
            Column {
                // This state has no input; its only action is switching to another email.
                CustomPrimaryButton(stringResource(StringResources.useAnotherEmailButton)) { toBindAnotherEmail() }
            }
        }
    }}

/**
 * Connects the view model to the screen. It holds the error tip, saved across configuration
 * changes and shared by field validation and view-model message events.
 */
@Composable
fun BindAccountScreenRoute(
    viewModel: EmailLoginViewModel = hiltViewModel(),
    onLoginSuccess: () -> Unit,
    onBack: () -> Unit,
) {
    // Recomposes the screen whenever the view model emits a new ContentState.
    val contentState by viewModel.emailValidityFlow.collectAsState()
    var currentErrorTips by rememberSaveable { mutableStateOf("") }
    BindAccountScreen(
        contentState = contentState,
        loginType = viewModel.args.loginType,
        currentErrorTips = currentErrorTips,
        onErrorTipsChange = {
            currentErrorTips = it
        },
        isLoading = viewModel.isLoading,
        email = viewModel.email,
        headPhoto = viewModel.args.headPhoto,
        userName = viewModel.args.userName,
        backToLogin = onBack,
        onCheckEmailRegister = viewModel::checkEmailRegistered,
        onBindClick = viewModel::login,
        toBindAnotherEmail = viewModel::clearEmailState
    )
    val context = LocalContext.current
    // Keyed by Unit, so the action flow is collected once for as long as the route stays composed,
    // and the collection is cancelled when the route leaves. Message events write into the same
    // currentErrorTips that the fields display.
    LaunchedEffect(Unit) {
        viewModel.actionFlow.collect(BindAccountEventCollector(
            context = context,
            onLoginSuccess = onLoginSuccess,
            onErrorTipsChange = {
                currentErrorTips = it
            }
        ))
    }
}
