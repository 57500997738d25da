/*
 * Lays out the third-party login screen: a video header that fades into the background, a logo and
 * close row, Google, Facebook and email login buttons, and a terms line at the bottom. The view
 * model's uiState drives the Google and Facebook spinners. A derived idle flag turns off all three
 * buttons while either provider is loading. Each provider button starts its own sign-in flow and
 * passes successful data to the view model. Outcomes of that login come back on eventFlow, and
 * LoginEventCollector turns them into navigation callbacks or toasts.
 */
package account.ui

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Brush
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
import androidx.hilt.navigation.compose.hiltViewModel
import com.facebook.login.LoginManager
import com.ellerix.membership.ext.facebooklogin.FaceBookLoginData
import common.R as CommonR
import app.ui.components.AnnotatedStringText
import app.ui.components.ChildDesign
import app.ui.components.ToastMessage
import app.ui.components.ToastText
import facebooklogin.LoginState
import facebooklogin.launchWithPermissions
import facebooklogin.rememberLaunchFacebookLoginForResult
import app.googlelogin.GoogleLoginData
import app.googlelogin.GoogleLoginResult
import app.googlelogin.rememberLauncherGoogleLoginWithResult
import login.R
import ui.theme.ButtonTextStyle
import ui.theme.LocalAppColors
import ui.theme.TitleTextStyle
import video.VideoBackground as VideoPlayer

/**
 * viewModel defaults to a Hilt-provided instance. onGoogleLoginNeedBind receives the Credentials
 * events from both providers, since LoginEventCollector forwards every Credentials result to it.
 */
@Composable
fun ThirdPartyLoginScreen(
    viewModel: ThirdPartyLoginViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onAccountLogin: (Boolean, String) -> Unit,
    onLoginSuccess: () -> Unit,
    onGoogleLoginNeedBind: (String, String?, String?, String?, String) -> Unit,
    onPrivacy: () -> Unit,
    onUse: () -> Unit
) {
    val uiState = viewModel.uiState.collectAsState()
    // derivedStateOf reads uiState inside isLoginIdle, so loginIdle only notifies readers when the
    // combined result flips. For example, it goes from true to false as soon as either
    // googleLoading or facebookLoading becomes true.
    val loginIdle = remember { derivedStateOf { isLoginIdle(uiState) } }
    // The initial "" gives the email button a usable value before the cache flow emits.
    // onAccountLoginClick still maps a null value to an empty string.
    val account = viewModel.cacheFlow.collectAsState(initial = "")

    // Children are stacked, so the video header is drawn first and the Column content is layered
    // on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.background)
    ) {
        // The inner Box takes the video's size. With aspectRatio(0.75f) the height is width /
        // 0.75, so a 360dp-wide screen gives a 480dp-tall video, and the gradient covers its
        // bottom 20%.
        Box {
            VideoPlayer(
                CommonR.raw.login_background,
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.75f)
            )
            // Fades the bottom of the video into the screen background
            Spacer(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .fillMaxHeight(0.2f)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color(131101), LocalAppColors.current.background)
                        )
                    )
            )
        }
        // Status and navigation bar padding keeps the header row and the terms text clear of the
        // system bars, while the video behind runs edge to edge.
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_logo),
                    contentDescription = null,
                    modifier = Modifier.size(82.dp, 32.dp),
                    contentScale = ContentScale.FillBounds
                )
                Image(
                    painter = painterResource(CommonR.drawable.ic_close),
                    contentDescription = null,
                    modifier = Modifier.clickable(onClick = onBack)
                )
            }
            // This spacer and the weighted Box below both use weight 1f. Together they split the
            // height left after the header row and the terms line equally, which centres the
            // buttons in the lower half.
            Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = stringResource(CommonR.string.third_party_login_title),
                        style = TitleTextStyle.copy(color = Color.White, fontWeight = FontWeight.Bold)
                    )
                    // The spinner follows the view model's googleLoading, but enabled comes from
                    // loginIdle. As a result, a Facebook login in progress also turns this button
                    // off, and the reverse holds for the Facebook button.
                    GoogleLoginButton(
                        modifier = Modifier
                            .padding(top = 36.dp)
                            .fillMaxWidth()
                            .height(44.dp),
                        loading = isGoogleLoginInProgress(uiState),
                        enabled = readLoadingFlag(loginIdle),
                        onLogin = viewModel::loginWithGoogle
                    )
                    // No local flag is involved here: the Facebook spinner and the disabled state
                    // both come only from uiState.facebookLoading and loginIdle.
                    FaceBookLoginButton(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .fillMaxWidth()
                            .height(44.dp),
                        loading = getLoginUiState(uiState).facebookLoading,
                        enabled = readLoadingFlag(loginIdle),
                        onLogin = viewModel::loginWithFacebook
                    )
                    // The email button shows no spinner. It is only disabled while either provider
                    // is loading.
                    EmailLoginButton(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .fillMaxWidth()
                            .height(44.dp),
                        enabled = readLoadingFlag(loginIdle),
                        onClick = { onAccountLoginClick(onAccountLogin, account) }
                    )
                }
            }
            // navigationBarsPadding is applied again here on top of the parent Column's, so the
            // terms line sits above the navigation bar area.
            TermsUseAnnotatedString(
                modifier = Modifier
                    .padding(vertical = 6.dp)
                    .navigationBarsPadding(),
                onPrivacy = onPrivacy,
                onUse = onUse
            )
        }
    }
    // Keyed on eventFlow, the collection starts when the screen enters composition and is
    // cancelled when it leaves or when the flow instance changes. collect suspends for as long as
    // the effect runs.
    LaunchedEffect(viewModel.eventFlow) {
        viewModel.eventFlow.collect(
            LoginEventCollector(
                onLoginSuccess = onLoginSuccess,
                onCredentials = onGoogleLoginNeedBind
            )
        )
    }
}

/**
 * True only when neither provider's loading flag is set. Both flags are read from the same uiState
 * snapshot.
 */
private fun isLoginIdle(uiState: State<UIState>): Boolean {
    return !getLoginUiState(uiState).googleLoading && !getLoginUiState(uiState).facebookLoading
}

private fun getLoginUiState(uiState: State<UIState>): UIState {
    return uiState.value
}

private fun readLoadingFlag(loading: State<Boolean>): Boolean {
    return loading.value
}

private fun readStringState(uiState: State<String>): String {
    return uiState.value
}

/**
 * Always passes true as the first argument, together with the cached account string, or "" when
 * the cache holds null.
 */
private fun onAccountLoginClick(
    onAccountLogin: (Boolean, String) -> Unit,
    account: State<String?>
) {
    onAccountLogin(true, account.value ?: "")
}

private fun isGoogleLoginInProgress(uiState: State<UIState>): Boolean {
    return uiState.value.googleLoading
}

/**
 * Called inside Button's row content. The optional 18dp spinner sits before the icon, with 6dp end
 * padding, so the icon and label shift right while loading.
 */
@Composable
private fun GoogleLoginButtonContent(
    showLoading: Boolean
) {
    if (showLoading) {
        CircularProgressIndicator(
            modifier = Modifier
                .padding(end = 6.dp)
                .size(18.dp),
            color = Color(0xFF18162B),
            strokeWidth = 2.dp
        )
    }
    Image(
        painter = painterResource(R.drawable.ic_google),
        contentDescription = null,
        modifier = Modifier.size(24.dp)
    )
    Text(
        text = stringResource(id = R.string.google_login),
        modifier = Modifier.padding(start = 10.dp),
        style = ButtonTextStyle.copy(fontWeight = FontWeight.SemiBold)
    )
}

private fun isGoogleLoading(showLoading: State<Boolean>): Boolean {
    return showLoading.value
}

private fun setGoogleLoading(
    googleLoading: MutableState<Boolean>,
    value: Boolean
) {
    googleLoading.value = value
}

/**
 * True when either the launcher-driven local flag or the view model's flag is set. For example,
 * after the launcher reports success the local flag drops to false, but googleLoading from uiState
 * keeps the spinner visible.
 */
private fun isGoogleLoadingOrRequested(
    googleLoading: Boolean,
    mutableState: MutableState<Boolean>
): Boolean {
    return mutableState.value || googleLoading
}

/**
 * Focus is cleared before launching so no text field keeps focus while the sign-in UI is shown.
 * The launcher callback then receives the server client id, true and 15000L as its three
 * arguments.
 */
private fun startGoogleSignIn(
    focusManager: FocusManager,
    callback: (String, Boolean, Long) -> Unit
) {
    focusManager.clearFocus()
    val serverId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
    callback(serverId, true, 15000L)
}

/**
 * Same layout as the Google content: an optional spinner, a 24dp icon, then the label with 10dp
 * start padding.
 */
@Composable
private fun FaceBookLoginButtonContent(
    isFacebookLoading: Boolean
) {
    if (isFacebookLoading) {
        CircularProgressIndicator(
            modifier = Modifier
                .padding(end = 6.dp)
                .size(18.dp),
            color = Color(0xFF18162B),
            strokeWidth = 2.dp
        )
    }
    Image(
        painter = painterResource(R.drawable.ic_facebook),
        contentDescription = null,
        modifier = Modifier.size(24.dp)
    )
    Text(
        text = stringResource(id = R.string.facebook_login),
        modifier = Modifier.padding(start = 10.dp),
        style = ButtonTextStyle.copy(fontWeight = FontWeight.SemiBold)
    )
}

/**
 * Maps every GoogleLoginResult from the launcher to UI feedback. Only ResultSuccess reaches the
 * view model. Every other outcome except RequestStart shows a toast.
 */
private fun handleGoogleLoginEvent(
    googleLoading: MutableState<Boolean>,
    result: GoogleLoginResult,
    onSuccess: (GoogleLoginData) -> Unit
) {
    // The local flag is true only for RequestStart, so any later outcome clears it, whether it is
    // success, cancellation or an error. Between those two events the button shows its own
    // spinner.
    setGoogleLoading(googleLoading, result == GoogleLoginResult.RequestStart)

    when (result) {
        // 用户取消
        GoogleLoginResult.ResultCancel -> {
            ToastMessage(R.string.login_cancel)
        }
        // api返回失败
        is GoogleLoginResult.ApiError -> {
            // The API error's codeString is shown as the toast text as-is, not as a string
            // resource.
            ToastText(result.codeString)
        }
        // 超过次数
        GoogleLoginResult.RequestErrorCancelToManyTimes -> {
            ToastMessage(R.string.login_too_many)
        }
        // 网络请求错误
        GoogleLoginResult.RequestNetWorkError -> {
            ToastMessage(CommonR.string.login_network_error)
        }
        // 开始请求
        GoogleLoginResult.RequestStart -> {}
        // 没有 Google Play 服务
        GoogleLoginResult.GoogleServiceNotAvailable -> {
            ToastMessage(R.string.login_error)
        }
        // 网络请求错误
        is GoogleLoginResult.ResultError -> {
            // ResultError shows the same network message as RequestNetWorkError.
            ToastMessage(CommonR.string.login_network_error)
        }
        // 成功
        is GoogleLoginResult.ResultSuccess -> {
            onSuccess(result.data)
        }
    }
}

/**
 * Combines two sources of loading: the local flag set by the launcher's RequestStart and the
 * loading argument from the view model. Either one shows the spinner and disables the button.
 */
@Composable
fun GoogleLoginButton(
    modifier: Modifier,
    loading: Boolean,
    enabled: Boolean,
    onLogin: (GoogleLoginData) -> Unit
) {
    val googleLoading = remember { mutableStateOf(false) }
    // The derivedStateOf lambda captures the loading argument by value. Keying remember on loading
    // and on the local flag rebuilds it whenever either changes, so showLoading never holds a
    // stale parameter.
    val showLoading = remember(readLoadingFlag(googleLoading), loading) {
        derivedStateOf { isGoogleLoadingOrRequested(loading, googleLoading) }
    }
    // The callback receives each result the launcher reports, including RequestStart. This lets
    // handleGoogleLoginEvent switch the local flag on before any outcome arrives.
    val launcher = rememberLauncherGoogleLoginWithResult { result ->
        handleGoogleLoginEvent(
            googleLoading = googleLoading,
            result = result,
            onSuccess = onLogin
        )
    }
    val focusManager = LocalFocusManager.current

    // The disabled colours equal the enabled ones, so a turned-off button looks unchanged. While
    // this button itself is loading, the spinner is the only visual cue.
    Button(
        onClick = { startGoogleSignIn(focusManager, launcher) },
        modifier = modifier,
        enabled = !isGoogleLoading(showLoading) && enabled,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = LocalAppColors.current.onBackground,
            contentColor = Color.Black,
            disabledContainerColor = LocalAppColors.current.onBackground,
            disabledContentColor = Color.Black
        )
    ) {
        GoogleLoginButtonContent(isGoogleLoading(showLoading))
    }
}

/**
 * An outlined pill with a 1dp white border. Its disabled colours match the enabled ones, so the
 * idle check changes clickability but not appearance.
 */
@Composable
fun EmailLoginButton(
    modifier: Modifier,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = LocalAppColors.current.background,
            contentColor = LocalAppColors.current.onBackground,
            disabledContainerColor = LocalAppColors.current.background,
            disabledContentColor = LocalAppColors.current.onBackground
        ),
        border = BorderStroke(1.dp, Color.White)
    ) {
        Text(text = stringResource(id = R.string.email_login))
    }
}

/**
 * Cancellation is silent. Error, Empty and any other state all show the generic login_error toast,
 * and only Success forwards its data.
 */
private fun handleFacebookLoginResult(
    onLogin: (FaceBookLoginData) -> Unit,
    loginState: LoginState
) {
    when (loginState) {
        LoginState.Cancelled -> {
        }

        is LoginState.Error -> {
            ToastMessage(R.string.login_error)
        }

        is LoginState.Success -> {
            onLogin(loginState.data)
        }

        LoginState.Empty -> {
            ToastMessage(R.string.login_error)
        }

        else -> {
            ToastMessage(R.string.login_error)
        }
    }
}

/**
 * Unlike GoogleLoginButton, this button keeps no local loading flag. Its spinner and disabled
 * state follow only the loading and enabled arguments.
 */
@Composable
fun FaceBookLoginButton(
    modifier: Modifier,
    loading: Boolean,
    enabled: Boolean,
    onLogin: (FaceBookLoginData) -> Unit
) {
    val context: Context = LocalContext.current
    val launcher = rememberLaunchFacebookLoginForResult(
        onResult = { loginState ->
            handleFacebookLoginResult(onLogin, loginState)
        }
    )
    val focusManager = LocalFocusManager.current
    // Logging out of LoginManager before launching drops any existing Facebook session, so each
    // tap starts a new permission login instead of reusing the previous one.
    Button(
        onClick = {
            focusManager.clearFocus()
            LoginManager.getInstance().logOut()
            launcher.launchWithPermissions()
        },
        modifier = modifier,
        enabled = !loading && enabled,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = LocalAppColors.current.onBackground,
            contentColor = Color.Black,
            disabledContainerColor = LocalAppColors.current.onBackground,
            disabledContentColor = Color.Black
        )
    ) {
        FaceBookLoginButtonContent(loading)
    }
}

/**
 * Builds two clickable ChildDesign entries for the use and privacy substrings. Each holds its
 * text, an underlined span style and a click action. Both are passed with the full terms string to
 * AnnotatedStringText.
 */
@Composable
fun TermsUseAnnotatedString(
    modifier: Modifier,
    onPrivacy: () -> Unit,
    onUse: () -> Unit
) {
    val termsText = stringResource(id = R.string.terms)
    val use = stringResource(id = R.string.use)
    val privacy = stringResource(id = R.string.privacy)
    // Both the base text and the linked spans use onBackground at 60% opacity. The links differ
    // only by underline and normal weight, compared with the base medium weight.
    val textColor = LocalAppColors.current.onBackground.copy(alpha = 0.6f)
    // remember has no keys, so each ChildDesign keeps the text, colour and onUse or onPrivacy
    // captured on first composition, even if they change later.
    val useChild = remember {
        ChildDesign(
            use,
            SpanStyle(
                color = textColor,
                fontWeight = FontWeight.Normal,
                textDecoration = TextDecoration.Underline
            )
        ) {
            onUse()
        }
    }
    val privacyChild = remember {
        ChildDesign(
            privacy,
            SpanStyle(
                color = textColor,
                fontWeight = FontWeight.Normal,
                textDecoration = TextDecoration.Underline
            )
        ) {
            onPrivacy()
        }
    }
    val usePrivacyTerms = termsText
    // The array is spread into the vararg parameter, so AnnotatedStringText receives useChild and
    // then privacyChild as separate arguments after the terms text.
    AnnotatedStringText(
        modifier,
        TextStyle(
            color = textColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 14.sp
        ),
        usePrivacyTerms,
        *arrayOf(useChild, privacyChild)
    )
}
