/*
 * Builds the account cancellation screen and connects it to the view model. The route keeps the
 * typed code, the email text and the dialog flag in saveable state. It collects the view model's
 * account, UI state and preference flows, and passes plain values and callbacks into the stateless
 * CancelAccountScreen. Both submit buttons call onSubmit, which sets the dialog flag. Confirming
 * clears the flag and sends the code state's value to viewModel.confirmCancelAccount, while
 * dismissing clears it and calls onBack. The view model's events are handled separately by
 * HandleCancelAccountEvent.
 */
package account.ui

import account.R
import account.components.CodeTextField as VerificationCodeInput
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import androidx.hilt.navigation.compose.hiltViewModel
import com.ellerix.membership.api.bean.MemberBean
import core.R as CoreR
import core.ext.applyCommonStyle
import app.image2.ImageLoaders.rememberCacheAsyncImage as rememberUrlPainter
import ui.theme.BodyTextStyle
import ui.theme.LocalAppColors
import app.ui.components.primaryGradientButton as LoadingButton
import app.ui.components.ToastUtils
import app.ui.components.CommonDialog2 as renderScreenFn
import app.ui.components.topBar
import kotlinx.coroutines.flow.SharedFlow

/**
 * Owns every piece of mutable UI state for the screen, so CancelAccountScreen can stay a pure
 * function of its parameters.
 */
@Composable
fun CancelAccountScreenRoute(
    viewModel: CancelAccountViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onCancelAccountSuccess: () -> Unit,
) {
    // The constant Unit key means no input change ever resets this state, and rememberSaveable
    // keeps it across configuration changes and process recreation.
    val code = rememberSaveable(Unit) { newEmptyStringState() }
    val email = rememberSaveable(Unit) { newEmptyStringState() }
    // Starts as null until the account flow emits, and the screen treats null the same as an
    // account with no email.
    val memberBean by viewModel.accountFlow.collectAsState(initial = null)
    val showConfirmDialog = rememberSaveable(Unit) { newFalseState() }
    // Called without an initial value, so uiState must be a StateFlow that already holds a current
    // value.
    val uiState by viewModel.uiState.collectAsState()
    // Holds -1L until the preference store emits, and is passed unchanged as the first argument of
    // the code input.
    val dts by viewModel.preferenceStore.collectAsState(initial = -1L)

    // Arguments are positional and code and email are both Strings, so swapping them would still
    // compile but would feed the wrong text to the code input.
    CancelAccountScreen(
        memberBean,
        dts,
        uiState,
        readStringState(code),
        readStringState(email),
        Modifier.fillMaxSize(),
        onBack,
        { setStringState(code, it) },
        { setStringState(email, it) },
        viewModel::sendVerificationCode,
        { showCancelConfirmDialog(showConfirmDialog, it) },
    )

    // Composed after the screen and only visible while the flag is true; dismissing it also leaves
    // the screen through onBack.
    ConfirmCancelDialog(
        readBooleanState(showConfirmDialog),
        onDismiss = { dismissAndRun(showConfirmDialog, onBack) },
        onConfirm = { confirmCancelAccount(viewModel, showConfirmDialog, code) }
    )
    // Read during composition so the non-composable event lambda can still build toast text.
    val context = LocalContext.current
    // A Done event shows a toast and then calls onCancelAccountSuccess, and a Back event's message
    // is written into the email state that the code input receives.
    HandleCancelAccountEvent(
        viewModel.events,
        onMessage = { setStringState(email, it) },
        onNavigateBack = { showEmptyEmailToast(context, onCancelAccountSuccess) }
    )
}

/**
 * Collects one-shot events from the view model and dispatches each of them to a
 * CancelEventCollector.
 */
@Composable
fun HandleCancelAccountEvent(
    eventFlow: SharedFlow<AuthNavEvent>,
    onMessage: (String) -> Unit,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current

    // Keyed only on eventFlow, so collection restarts only when a different flow instance is
    // passed and is cancelled when this composable leaves composition.
    LaunchedEffect(eventFlow) {
        // The collector captures the callbacks and context from the composition that launched the
        // effect, so lambdas passed on later recompositions are not used unless eventFlow changes.
        eventFlow.collect(CancelEventCollector(onNavigateBack, onMessage, context))
    }

}

/**
 * Stateless: it shows the given values and reports every edit and click through its callbacks.
 */
@Composable
fun CancelAccountScreen(
    memberBean: MemberBean?,
    dts: Long,
    uiState: CancelAccountUIState,
    code: String,
    email: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onCodeChanged: (String) -> Unit,
    onEmailChanged: (String) -> Unit,
    onSendCode: (String) -> Unit,
    onSubmit: (String) -> Unit
) {
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.background)
    ) {
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxSize()
        ) {
            topBar(
                title = stringResource(R.string.cancel_title),
                onBack = onBack
            )
            // The caller's modifier is applied to this scrolling column rather than to the root
            // Box, so the route's fillMaxSize sizes the content area.
            Column(
                modifier = modifier
                    .applyCommonStyle()
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The badge drawable is fetched and turned into a bitmap on every recomposition of
                // this column.
                val drawable: Drawable? = LocalContext.current.getDrawable(R.drawable.ic_cancel_avatar_badge)
                val bitmap = drawable?.toBitmap()
                // The badge is drawn in drawWithContent after the avatar, so it sits on top of the
                // circular avatar and starts at the box's right edge.
                Box(
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .border(1.dp, LocalAppColors.current.border, CircleShape)
                        .size(80.dp)
                        .drawWithContent { drawBitmapWithContent(bitmap, this) }
                ) {
                    // A null account gives an empty URL, and the default avatar is used for both
                    // the placeholder and the error image.
                    Image(
                        painter = rememberUrlPainter(
                            memberBean?.headPhoto ?: "",
                            placeholder = CoreR.drawable.ic_default_avatar,
                            error = CoreR.drawable.ic_default_avatar
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .matchParentSize()
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                }
                Text(
                    text = stringResource(R.string.cancel_first_text),
                    modifier = Modifier.padding(22.dp),
                    color = LocalAppColors.current.textPrimary,
                    style = BodyTextStyle
                )
                // The weight takes the column's remaining height, which lets the else branch pin
                // its button to BottomCenter.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {
                    // A smart cast makes memberBean non-null inside this branch, so its email can
                    // be read directly below and passed to submitBeanEmail.
                    if (memberBean != null && memberBean.email.isNotBlank()) {
                        Column(
                            modifier = Modifier
                                .padding(16.dp)
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .animateContentSize()
                                .background(LocalAppColors.current.cardBackground, RoundedCornerShape(16.dp))
                                .padding(horizontal = 10.dp, vertical = 16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = stringResource(R.string.cancel_second_text),
                                color = LocalAppColors.current.textSecondary,
                                style = BodyTextStyle
                            )
                            Row(
                                modifier = Modifier.padding(top = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.ic_email),
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp)
                                )
                                Text(
                                    text = memberBean.email,
                                    modifier = Modifier.padding(start = 8.dp),
                                    color = LocalAppColors.current.textSecondary,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = BodyTextStyle
                                )
                            }

                            // Disabled while either the submit request or the send-code request is
                            // loading, so a new code cannot be requested in the middle of one.
                            VerificationCodeInput(
                                dts,
                                code,
                                email,
                                modifier = Modifier
                                    .padding(top = 24.dp)
                                    .fillMaxWidth()
                                    .wrapContentHeight()
                                    .animateContentSize(),
                                loading = uiState.isGetLoading,
                                enabled = !uiState.isLoading && !uiState.isGetLoading,
                                onChangeCode = onCodeChanged,
                                onLoseFocus = {
                                    validateAndSubmitEmail(onEmailChanged, context, code)
                                },
                                onGetCode = {
                                    submitBeanEmail(
                                        focusManager,
                                        onSendCode,
                                        memberBean
                                    )
                                },
                            )

                            // Enabled only when the code has exactly six characters: "12345"
                            // leaves it disabled and "123456" enables it. A click passes the code
                            // to onSubmit.
                            LoadingButton(
                                text = stringResource(R.string.cancel_submit),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(48.dp),
                                isLoading = uiState.isLoading,
                                enabled = code.length == 6,
                                onClick = {
                                    submitEmail(focusManager, onSubmit, code)
                                }
                            )
                        }
                    } else {
                        // Shown when there is no account or its email is blank. This path submits
                        // an empty string instead of a code.
                        LoadingButton(
                            text = stringResource(R.string.cancel_submit),
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(16.dp)
                                .navigationBarsPadding()
                                .fillMaxWidth()
                                .height(48.dp),
                            isLoading = uiState.isLoading,
                            onClick = {
                                submitEmptyEmail(focusManager, onSubmit)
                            }
                        )
                    }
                }
            }
        }
    }

}

/**
 * Turns the given text into an error message and forwards it: for "" it forwards the
 * required-email string, and for "123" it forwards "".
 */
private fun validateAndSubmitEmail(
    onEmailChanged: (String) -> Unit,
    context: Context,
    updatedEmail: String
) {
    val emailError = getEmailError(context, updatedEmail)
    onEmailChanged(emailError)
}

/**
 * Only a zero-length string counts as missing, so whitespace such as " " gives no error.
 */
private fun getEmailError(context: Context, updatedEmail: String): String {
    var emailError = ""
    if (updatedEmail.isEmpty()) {
        emailError = context.getString(R.string.email_required)
    }
    return emailError
}

/**
 * Clears focus before the submit callback so no text field keeps focus when the submit flow
 * starts.
 */
private fun submitEmail(
    focusManager: FocusManager,
    onSubmit: (String) -> Unit,
    email: String
) {
    focusManager.clearFocus()
    onSubmit(email)
}

/**
 * Sends the email stored on the account bean, not any typed text, to the send-code callback.
 */
private fun submitBeanEmail(
    focusManager: FocusManager,
    onSendCode: (String) -> Unit,
    memberBean: MemberBean
) {
    focusManager.clearFocus()
    onSendCode(memberBean.email)
}

/**
 * Submits an empty string because the no-email branch has no code to send.
 */
private fun submitEmptyEmail(
    focusManager: FocusManager,
    onSubmit: (String) -> Unit
) {
    focusManager.clearFocus()
    onSubmit("")
}

/**
 * Returns early when hidden, so no dialog is composed at all. The cancel button and an outside
 * dismiss request both use onDismiss.
 */
@Composable
private fun ConfirmCancelDialog(
    show: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    if (!show) return
    renderScreenFn(
        title = { Text(stringResource(R.string.cancel_title)) },
        content = { Text(stringResource(R.string.cancel_message)) },
        confirm = { Text(stringResource(R.string.cancel_confirm)) },
        onConfirm = onConfirm,
        cancel = { Text(stringResource(R.string.confirm_cancel)) },
        onCancel = onDismiss,
        onDismissRequest = onDismiss
    )
}

/**
 * These helpers create and access the MutableState holders, so each callback in the route stays a
 * single call.
 */
private fun newEmptyStringState() = mutableStateOf("")
private fun newFalseState() = mutableStateOf(false)
private fun readBooleanState(state: MutableState<Boolean>) = state.value
private fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun readStringState(state: MutableState<String>) = state.value

/**
 * Sets the flag to true, and the next recomposition of the route shows ConfirmCancelDialog.
 */
private fun showCancelConfirmDialog(state: MutableState<Boolean>, value: String) {
    writeBooleanState(state, true)
}

/**
 * Hides the dialog before running the follow-up action.
 */
private fun dismissAndRun(state: MutableState<Boolean>, afterDismiss: () -> Unit) {
    writeBooleanState(state, false)
    afterDismiss()
}

/**
 * Hides the dialog first and then reads the state's value at click time, so the latest typed text
 * is sent to the view model.
 */
private fun confirmCancelAccount(
    viewModel: CancelAccountViewModel,
    state: MutableState<Boolean>,
    email: MutableState<String>
) {
    writeBooleanState(state, false)
    viewModel.confirmCancelAccount(readStringState(email))
}

private fun setStringState(state: MutableState<String>, value: String) {
    state.value = value
}

// Draws the content first, then the bitmap with its top-left corner at the right edge.
private fun drawBitmapWithContent(bitmap: Bitmap?, drawScope: ContentDrawScope) {
    // Drawing the content first places the bitmap above it. For an 80dp box at density 3,
    // size.width is 240px, so the bitmap's left edge lands at x=240, just outside the box.
    drawScope.drawContent()
    if (bitmap != null) {
        drawScope.drawImage(bitmap.asImageBitmap(), topLeft = Offset(drawScope.size.width, 0f))
    }
}

/**
 * The toast is shown before the callback runs.
 */
private fun showEmptyEmailToast(context: Context, onClearEmail: () -> Unit) {
    ToastUtils.showToast(context.getString(R.string.cancel_email_empty))
    onClearEmail()
}
