package account.ui

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.ui.components.AccountBackGroundBox
import app.ui.components.topBar
import account.components.LoginView
import account.components.SignupView

/**
 * Entry point that wires AuthViewModel state and one-shot events into the stateless AccountScreen.
 */
@Composable
fun AccountScreenRoute(
    onBack: () -> Unit,

    viewModel: AuthViewModel = hiltViewModel(),
    onLoginSuccess: () -> Unit,
    onForgetPassword: () -> Unit

) {
    val uiState = viewModel.state.collectAsState()
    // Field texts use rememberSaveable, so typed input survives activity recreation; each starts
    // as an empty string.
    val password = rememberSaveable { createPasswordState() }
    val email = rememberSaveable { createEmailState() }
    val confirmPassword = rememberSaveable { createConfirmPasswordState() }
    var scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The title and starting page come from the view model's saved state rather than from
    // navigation arguments.
    val str = viewModel.savedState.accountEmail
    // 第 0 页为登录，第 1 页为注册
    val p0 = when (viewModel.savedState.isDefaultLogin) {

        false -> 1

        true -> 0
    }




    AccountScreen(
        scope = scope,
        title = str,
        initialPage = p0,
        loginLoading = getUiState(uiState).loginLoading,
        signUploading = getUiState(uiState).signUploading,
        email = getEmail(email),
        confirmPassword = getConfirmPassword(confirmPassword),
        onEmailChanged = { onEmailChanged(email, it) },
        onConfirmPasswordChanged = { onConfirmPasswordChanged(confirmPassword, it) },
        password = getPassword(password),
        onPasswordChanged = { onPasswordChanged(password, it) },
        onBack = onBack,
        onLogin = viewModel::signIn,
        onSignup = viewModel::signUp,
        onForgetPassword = onForgetPassword
    )

    // Keyed on the flow instance, so collection restarts only when eventFlow is a different
    // object. The collector keeps the handlers and field states it was built with.
    LaunchedEffect(viewModel.eventFlow) {
        viewModel.eventFlow.collect(
            EventCollector(
                onLoginSuccess = onLoginSuccess,
                context,
                password = password,
                email = email,
                confirmPassword = confirmPassword,
            )
        )
    }
}



/**
 * Reads the current value, so the caller recomposes when the view model state changes.
 */
fun getUiState(uiState: State<UIState>) = uiState.value

fun createConfirmPasswordState() = mutableStateOf("")

fun getConfirmPassword(confirmPassword: MutableState<String>) = confirmPassword.value

fun setConfirmPassword(confirmPassword: MutableState<String>, data: String) {
    confirmPassword.value = data
}

fun onConfirmPasswordChanged(confirmPassword: MutableState<String>, data: String) {
    setConfirmPassword(confirmPassword, data)
}

fun createPasswordState() = mutableStateOf("")

fun onPasswordChanged(password: MutableState<String>, data: String) {
    setPassword(password, data)
}

fun getPassword(password: MutableState<String>) = password.value

fun setPassword(password: MutableState<String>, data: String) {
    password.value = data
}

/**
 * EventCollector uses this to overwrite the field with a message string, so the input box shows
 * the error text.
 */
fun updatePassword(password: MutableState<String>, data: String) {
    setPassword(password, data)
}

fun createEmailState() = mutableStateOf("")

fun getEmail(email: MutableState<String>) = email.value

fun setEmail(email: MutableState<String>, data: String) {
    email.value = data
}

fun onEmailChanged(email: MutableState<String>, data: String) {
    setEmail(email, data)
}

fun updateEmail(email: MutableState<String>, data: String) {
    setEmail(email, data)
}

fun updateConfirmPassword(confirmPassword: MutableState<String>, data: String) {
    setConfirmPassword(confirmPassword, data)
}


// ======== AccountScreen 核心逻辑 ========

fun getPagerCount() = 2

/**
 * True only when neither request is loading. It gates both submitting and switching pages.
 */
fun isPagerEnabled(
    signUploading: Boolean, loginLoading: Boolean

): Boolean {
    return !signUploading && !loginLoading
}

fun isSubmitEnabled(
    submitEnabled: State<Boolean>
): Boolean {
    return submitEnabled.value
}

fun submitLogin(
    onLogin: (String, String) -> Unit,
    submitEnabled: State<Boolean>,
    email: String,
    password: String
) {
    // When disabled, the tap is dropped silently, with no queueing or feedback.
    if (isSubmitEnabled(submitEnabled)) {
        onLogin(email, password)
    }
}

fun submitSignup(
    onSignup: (String, String) -> Unit,
    submitEnabled: State<Boolean>,
    email: String,
    password: String
) {
    if (isSubmitEnabled(submitEnabled)) {
        onSignup(email, password)
    }
}

/**
 * Moves to page 1 (signup) over 300 ms. It does nothing while a request is loading. The animation
 * runs in the caller's scope, so it is cancelled if that scope leaves composition.
 */
fun animateFadeIn(
    scope: CoroutineScope,
    submitEnabled: State<Boolean>,
    pagerState: PagerState
) {

    if (isSubmitEnabled(submitEnabled)) {
        scope.launch { pagerState.animateScrollToPage(1, animationSpec = tween(300)) }

    }
}

/**
 * Mirror of animateFadeIn: moves back to page 0 (login) over 300 ms, under the same gate.
 */
fun animateFadeOut(
    scope: CoroutineScope,
    submitEnabled: State<Boolean>,
    pagerState: PagerState
) {
    if (isSubmitEnabled(submitEnabled)) {
        scope.launch { pagerState.animateScrollToPage(0, animationSpec = tween(300)) }

    }
}


@Composable
fun AccountScreen(
    scope: CoroutineScope = rememberCoroutineScope(),
    title: String,
    initialPage: Int,
    loginLoading: Boolean,
    signUploading: Boolean,
    email: String,
    confirmPassword: String,
    onEmailChanged: (String) -> Unit,
    onConfirmPasswordChanged: (String) -> Unit,
    password: String,
    onPasswordChanged: (String) -> Unit,
    onBack: () -> Unit,
    onLogin: (email: String, password: String) -> Unit,
    onSignup: (String, String) -> Unit,
    onForgetPassword: () -> Unit

) {
    // The page count is fixed at 2. initialPage only applies when the pager state is first
    // created.
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = {
        getPagerCount()
    })

    // remember is keyed on the loading flags, so the derived state is rebuilt whenever either
    // flag changes.
    val pagerEnabled = remember(signUploading, loginLoading) {
        derivedStateOf {
            isPagerEnabled(
                signUploading = signUploading,
                loginLoading = loginLoading)
        }
    }

    AccountBackGroundBox {

        AccountBackgroundBoxContent(
            pagerState = pagerState,
            onBack = onBack,
            title = title,
            loginLoading = loginLoading,
            email = email,
            confirmPassword = confirmPassword,
            onEmailChanged = onEmailChanged,
            onConfirmPasswordChanged = onConfirmPasswordChanged,
            password = password,
            onPasswordChanged = onPasswordChanged,
            scope = scope,
            submitEnabled = pagerEnabled,
            onLogin = onLogin,
            onSignup = onSignup,
            onForgetPassword = onForgetPassword,
            signUploading = signUploading,
        )
    }
}

@Composable
fun BoxScope.AccountBackgroundBoxContent(
    pagerState: PagerState,
    onBack: () -> Unit,
    title: String,
    loginLoading: Boolean,
    email: String,
    confirmPassword: String,
    onEmailChanged: (String) -> Unit,
    onConfirmPasswordChanged: (String) -> Unit,
    password: String,
    onPasswordChanged: (String) -> Unit,
    scope: CoroutineScope,
    submitEnabled: State<Boolean>,
    onLogin: (email: String, password: String) -> Unit,
    onSignup: (String, String) -> Unit,
    onForgetPassword: () -> Unit,
    signUploading: Boolean
) {
    // Swiping is disabled, so the page changes only through animateFadeIn and animateFadeOut.
    HorizontalPager(
        state = pagerState, modifier = Modifier
            .statusBarsPadding()
            .navigationBarsPadding()
            .fillMaxWidth()
            .padding(top = 16.dp),
        userScrollEnabled = false
    ) { page ->
        AccountPagerPage(
            title = title,
            loginLoading = loginLoading,
            email = email,
            confirmPassword = confirmPassword,
            onEmailChanged = onEmailChanged,
            onConfirmPasswordChanged = onConfirmPasswordChanged,
            scope = scope,
            pagerState = pagerState,
            submitEnabled = submitEnabled,
            password = password,
            signUploading = signUploading,
            onPasswordChanged = onPasswordChanged,
            onLogin = onLogin,
            onSignup = onSignup,
            onForgetPassword = onForgetPassword,
            page = page
        )
    }
    // The top bar gets an empty title; it only provides the back action.
    topBar(
        "",
        onBack = onBack
    )
}

@Composable
fun AccountPagerPage(
    title: String,
    loginLoading: Boolean,
    email: String,
    confirmPassword: String,
    onEmailChanged: (String) -> Unit,
    onConfirmPasswordChanged: (String) -> Unit,
    scope: CoroutineScope,
    pagerState: PagerState,
    submitEnabled: State<Boolean>,
    password: String,
    signUploading: Boolean,
    onPasswordChanged: (String) -> Unit,
    onLogin: (email: String, password: String) -> Unit,
    onSignup: (String, String) -> Unit,
    onForgetPassword: () -> Unit,
    page: Int
) {
    // Any page other than 0 renders the signup view.
    when (page) {
        0 -> Box(modifier = Modifier
            .fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The credentials passed to onLogin are the ones LoginView hands to its click lambda,
            // not the outer email and password parameters.
            LoginView(
                defaultEmail = title,
                isLoading = loginLoading,
                tipEmail = email,
                tipPassword = confirmPassword,
                onChangeTipEmail = onEmailChanged,
                onChangeTipPassword = onConfirmPasswordChanged,
                onLogin = { email, password ->
                    submitLogin(
                        onLogin = onLogin,
                        submitEnabled = submitEnabled,
                        email = email,
                        password = password
                    )
                },
                onSwitchSignUp = {
                    animateFadeIn(
                        scope = scope,
                        submitEnabled = submitEnabled,
                        pagerState = pagerState
                    )
                },
                onForgetPassword = onForgetPassword)
        }

        else -> Box(modifier = Modifier
            .fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // SignupView is given the password state but not the email; the email reaches onSignup
            // only through the click lambda's arguments.
            SignupView(
                tipEmail = password,
                isLoading = signUploading,
                onChangeTipEmail = onPasswordChanged,
                onSignup = { email, password ->
                    submitSignup(
                        onSignup = onSignup,
                        submitEnabled = submitEnabled,
                        email = email,
                        password = password
                    )
                },
                onSwitchLogin = {
                    animateFadeOut(
                        scope = scope,
                        submitEnabled = submitEnabled,
                        pagerState = pagerState
                    )
                })
        }
    }
}
