/*
 * Builds the account screen: a two-page pager with sign-in on page 0 and sign-up on page 1, wired
 * to an AuthViewModel. AccountScreenRoute reads the view model's loading state and saved defaults,
 * holds three tip strings in saveable state, and passes plain values and setters down through
 * AccountScreen, AccountBackgroundBoxContent and AccountPagerPage. The tip states are shared: the
 * pages write typed changes through the on...Changed callbacks, and EventCollector, fed by the
 * view model's event flow, overwrites the same states with error messages. Page switches and
 * submits go through small helper functions that do nothing while a sign-in or a sign-up request
 * is loading.
 */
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
 * Stateful entry point that connects the view model to the stateless AccountScreen. Sign-in
 * success and forgotten-password navigation are left to the caller's lambdas, and sign-in and
 * sign-up requests go to viewModel.signIn and viewModel.signUp.
 */
@Composable
fun AccountScreenRoute(
    onBack: () -> Unit,

    viewModel: AuthViewModel = hiltViewModel(),
    onLoginSuccess: () -> Unit,
    onForgetPassword: () -> Unit

) {
    // collectAsState turns the view model's state flow into Compose State, so reading its value
    // below makes this function recompose whenever the loading flags change.
    val uiState = viewModel.state.collectAsState()
    // The pages' tip texts use rememberSaveable, so they survive activity recreation; each starts
    // as an empty string.
    val signupEmailTip = rememberSaveable { createSignupEmailTipState() }
    val loginEmailTip = rememberSaveable { createLoginEmailTipState() }
    val loginPasswordTip = rememberSaveable { createLoginPasswordTipState() }
    var scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The saved account e-mail is passed as AccountScreen's title and ends up as LoginView's
    // defaultEmail, so the sign-in form can open prefilled.
    val str = viewModel.savedState.accountEmail
    // 第 0 页为登录，第 1 页为注册
    val p0 = when (viewModel.savedState.isDefaultLogin) {

        // isDefaultLogin false opens on the sign-up page (1) and true opens on sign-in (0);
        // AccountScreen only uses this when its pager state is first created.
        false -> 1

        true -> 0
    }




    // Only plain values and lambdas go down; the tip MutableStates stay here, so the pages change
    // tips only through the on...Changed callbacks.
    AccountScreen(
        scope = scope,
        title = str,
        initialPage = p0,
        loginLoading = getUiState(uiState).loginLoading,
        signUploading = getUiState(uiState).signUploading,
        loginEmailTip = getLoginEmailTip(loginEmailTip),
        loginPasswordTip = getLoginPasswordTip(loginPasswordTip),
        onLoginEmailTipChanged = { onLoginEmailTipChanged(loginEmailTip, it) },
        onLoginPasswordTipChanged = { onLoginPasswordTipChanged(loginPasswordTip, it) },
        signupEmailTip = getSignupEmailTip(signupEmailTip),
        onSignupEmailTipChanged = { onSignupEmailTipChanged(signupEmailTip, it) },
        onBack = onBack,
        onLogin = viewModel::signIn,
        onSignup = viewModel::signUp,
        onForgetPassword = onForgetPassword
    )

    // Keyed on the flow instance, so collection starts once and restarts only if eventFlow becomes
    // a different object; it is cancelled when this route leaves the composition.
    LaunchedEffect(viewModel.eventFlow) {
        // The collector gets the very MutableState objects read above, so a message it writes
        // shows up as a tip on the next recomposition.
        viewModel.eventFlow.collect(
            EventCollector(
                onLoginSuccess = onLoginSuccess,
                context,
                signupEmailTip = signupEmailTip,
                loginEmailTip = loginEmailTip,
                loginPasswordTip = loginPasswordTip,
            )
        )
    }
}



/**
 * Reading value during composition subscribes the caller to changes of this state.
 */
fun getUiState(uiState: State<UIState>) = uiState.value

fun createLoginPasswordTipState() = mutableStateOf("")

fun getLoginPasswordTip(loginPasswordTip: MutableState<String>) = loginPasswordTip.value

fun setLoginPasswordTip(loginPasswordTip: MutableState<String>, data: String) {
    loginPasswordTip.value = data
}

fun onLoginPasswordTipChanged(loginPasswordTip: MutableState<String>, data: String) {
    setLoginPasswordTip(loginPasswordTip, data)
}

fun createSignupEmailTipState() = mutableStateOf("")

fun onSignupEmailTipChanged(signupEmailTip: MutableState<String>, data: String) {
    setSignupEmailTip(signupEmailTip, data)
}

fun getSignupEmailTip(signupEmailTip: MutableState<String>) = signupEmailTip.value

fun setSignupEmailTip(signupEmailTip: MutableState<String>, data: String) {
    signupEmailTip.value = data
}

/**
 * EventCollector uses this to overwrite the tip with a message string, so the sign-up page shows
 * the error text.
 */
fun updateSignupEmailTip(signupEmailTip: MutableState<String>, data: String) {
    setSignupEmailTip(signupEmailTip, data)
}

fun createLoginEmailTipState() = mutableStateOf("")

fun getLoginEmailTip(loginEmailTip: MutableState<String>) = loginEmailTip.value

fun setLoginEmailTip(loginEmailTip: MutableState<String>, data: String) {
    loginEmailTip.value = data
}

fun onLoginEmailTipChanged(loginEmailTip: MutableState<String>, data: String) {
    setLoginEmailTip(loginEmailTip, data)
}

/**
 * Same write as setLoginEmailTip; EventCollector uses it to put the not-exist message into the
 * sign-in page's e-mail tip.
 */
fun updateLoginEmailTip(loginEmailTip: MutableState<String>, data: String) {
    setLoginEmailTip(loginEmailTip, data)
}

/**
 * Same write as setLoginPasswordTip; EventCollector uses it to show the invalid-password message.
 */
fun updateLoginPasswordTip(loginPasswordTip: MutableState<String>, data: String) {
    setLoginPasswordTip(loginPasswordTip, data)
}


// ======== AccountScreen 核心逻辑 ========

fun getPagerCount() = 2

/**
 * True only when neither request is in flight: for example, signUploading false and loginLoading
 * true gives false, which blocks both submits and page switches.
 */
fun isPagerEnabled(
    signUploading: Boolean, loginLoading: Boolean

): Boolean {
    return !signUploading && !loginLoading
}

/**
 * Every submit and page-switch helper below checks this gate first.
 */
fun isSubmitEnabled(
    submitEnabled: State<Boolean>
): Boolean {
    return submitEnabled.value
}

/**
 * A click while the gate is false is dropped without any feedback, so a second sign-in cannot
 * start while a request is loading.
 */
fun submitLogin(
    onLogin: (String, String) -> Unit,
    submitEnabled: State<Boolean>,
    email: String,
    password: String
) {
    if (isSubmitEnabled(submitEnabled)) {
        onLogin(email, password)
    }
}

/**
 * Same gate as submitLogin, so sign-up is also blocked while a sign-in request is still loading.
 */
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
 * Moves the pager to the sign-up page (1) with a 300 ms tween; nothing happens while loading.
 */
fun animateFadeIn(
    scope: CoroutineScope,
    submitEnabled: State<Boolean>,
    pagerState: PagerState
) {

    if (isSubmitEnabled(submitEnabled)) {
        // animateScrollToPage is a suspend function and click handlers are not, so it has to run
        // in a launched coroutine.
        scope.launch { pagerState.animateScrollToPage(1, animationSpec = tween(300)) }

    }
}

/**
 * Moves the pager back to the sign-in page (0) with a 300 ms tween, under the same loading gate.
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


/**
 * Stateless screen body: everything it shows comes in as parameters, and it keeps only the pager
 * state and the derived enable flag.
 */
@Composable
fun AccountScreen(
    scope: CoroutineScope = rememberCoroutineScope(),
    title: String,
    initialPage: Int,
    loginLoading: Boolean,
    signUploading: Boolean,
    loginEmailTip: String,
    loginPasswordTip: String,
    onLoginEmailTipChanged: (String) -> Unit,
    onLoginPasswordTipChanged: (String) -> Unit,
    signupEmailTip: String,
    onSignupEmailTipChanged: (String) -> Unit,
    onBack: () -> Unit,
    onLogin: (email: String, password: String) -> Unit,
    onSignup: (String, String) -> Unit,
    onForgetPassword: () -> Unit

) {
    // initialPage is read only when the pager state is first created (and it is restored from
    // saved state), so a later change to initialPage does not move the pager.
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = {
        getPagerCount()
    })

    // remember is keyed on the loading flags, so the derived state is rebuilt whenever either
    // flag changes.
    val pagerEnabled = remember(signUploading, loginLoading) {
        // derivedStateOf hands a State object down, so the helpers read the current flag when a
        // click happens rather than a value captured earlier.
        derivedStateOf {
            isPagerEnabled(
                signUploading = signUploading,
                loginLoading = loginLoading)
        }
    }

    // AccountBackgroundBoxContent is a BoxScope extension, so it can only be called inside this
    // lambda's Box scope.
    AccountBackGroundBox {

        AccountBackgroundBoxContent(
            pagerState = pagerState,
            onBack = onBack,
            title = title,
            loginLoading = loginLoading,
            loginEmailTip = loginEmailTip,
            loginPasswordTip = loginPasswordTip,
            onLoginEmailTipChanged = onLoginEmailTipChanged,
            onLoginPasswordTipChanged = onLoginPasswordTipChanged,
            signupEmailTip = signupEmailTip,
            onSignupEmailTipChanged = onSignupEmailTipChanged,
            scope = scope,
            submitEnabled = pagerEnabled,
            onLogin = onLogin,
            onSignup = onSignup,
            onForgetPassword = onForgetPassword,
            signUploading = signUploading,
        )
    }
}

/**
 * Lays out the pager first and the top bar after it, so inside the Box the top bar is placed over
 * the pager content.
 */
@Composable
fun BoxScope.AccountBackgroundBoxContent(
    pagerState: PagerState,
    onBack: () -> Unit,
    title: String,
    loginLoading: Boolean,
    loginEmailTip: String,
    loginPasswordTip: String,
    onLoginEmailTipChanged: (String) -> Unit,
    onLoginPasswordTipChanged: (String) -> Unit,
    signupEmailTip: String,
    onSignupEmailTipChanged: (String) -> Unit,
    scope: CoroutineScope,
    submitEnabled: State<Boolean>,
    onLogin: (email: String, password: String) -> Unit,
    onSignup: (String, String) -> Unit,
    onForgetPassword: () -> Unit,
    signUploading: Boolean
) {
    // userScrollEnabled is false, so swiping never changes pages; only animateFadeIn and
    // animateFadeOut do.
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
            loginEmailTip = loginEmailTip,
            loginPasswordTip = loginPasswordTip,
            onLoginEmailTipChanged = onLoginEmailTipChanged,
            onLoginPasswordTipChanged = onLoginPasswordTipChanged,
            scope = scope,
            pagerState = pagerState,
            submitEnabled = submitEnabled,
            signupEmailTip = signupEmailTip,
            signUploading = signUploading,
            onSignupEmailTipChanged = onSignupEmailTipChanged,
            onLogin = onLogin,
            onSignup = onSignup,
            onForgetPassword = onForgetPassword,
            page = page
        )
    }
    // The title text is empty; only the back action is wired, so pressing back calls onBack
    // directly.
    topBar(
        "",
        onBack = onBack
    )
}

/**
 * Chooses the form for one pager page and turns the forms' clicks into the gated submit and
 * page-switch helpers.
 */
@Composable
fun AccountPagerPage(
    title: String,
    loginLoading: Boolean,
    loginEmailTip: String,
    loginPasswordTip: String,
    onLoginEmailTipChanged: (String) -> Unit,
    onLoginPasswordTipChanged: (String) -> Unit,
    scope: CoroutineScope,
    pagerState: PagerState,
    submitEnabled: State<Boolean>,
    signupEmailTip: String,
    signUploading: Boolean,
    onSignupEmailTipChanged: (String) -> Unit,
    onLogin: (email: String, password: String) -> Unit,
    onSignup: (String, String) -> Unit,
    onForgetPassword: () -> Unit,
    page: Int
) {
    // Only page 0 is sign-in; any other index, which with a page count of 2 means page 1, shows
    // sign-up.
    when (page) {
        0 -> Box(modifier = Modifier
            .fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The credentials passed to onLogin are the ones LoginView hands to its click lambda,
            // not the outer tip parameters.
            LoginView(
                defaultEmail = title,
                isLoading = loginLoading,
                tipEmail = loginEmailTip,
                tipPassword = loginPasswordTip,
                onChangeTipEmail = onLoginEmailTipChanged,
                onChangeTipPassword = onLoginPasswordTipChanged,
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
            // SignupView is given only its e-mail tip; the e-mail and password reach onSignup
            // only through the click lambda's arguments.
            SignupView(
                tipEmail = signupEmailTip,
                isLoading = signUploading,
                onChangeTipEmail = onSignupEmailTipChanged,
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
