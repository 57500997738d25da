/*
 * Drives a three-step password reset on one screen with the e-mail auth view model. The step
 * counter, field texts and message live in saveable state. Button taps call the view model, and
 * its event flow moves the step forward, fills the message or leaves the screen. Each button is
 * disabled while its matching flag in the UI state is set.
 */
package account.ui

import account.R
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Resets a forgotten password: the e-mail gets a code, the code is checked, then the new password
 * is saved. An unknown e-mail offers sign-up through onRegister.
 */
@Composable
fun ForgetPasswordScreenRoute(
    viewModel: EmailAuthViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onRegister: () -> Unit,
) {
    val uiState by viewModel.uiStateFlow.collectAsState()
    val context = LocalContext.current
    // All inputs survive recreation; the code typed in step 1 is still needed in step 2, where
    // resetPassword sends it with the new password.
    var email by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // 0: e-mail, 1: code, 2: new password
    var step by rememberSaveable { mutableStateOf(0) }
    // Text under the form, set from events or the length check and cleared before each request.
    var message by rememberSaveable { mutableStateOf("") }
    // Shows the sign-up link; only the latest event decides it, so any event other than
    // AccountNotExist hides it again.
    var accountMissing by rememberSaveable { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .statusBarsPadding()
            .fillMaxSize()
            .padding(16.dp)
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
        Text(text = stringResource(R.string.forget_password), modifier = Modifier.padding(vertical = 16.dp))
        // The e-mail stays visible but locked after step 0, so the check and reset calls go with
        // the address the code was requested for.
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = step == 0,
            label = { Text(stringResource(R.string.email)) },
            singleLine = true,
        )
        if (step == 0) {
            // Blank input keeps the button off, e.g. three spaces; any nonblank text is sent as
            // typed, untrimmed.
            Button(
                onClick = { message = ""; viewModel.sendVerificationCode(email) },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                enabled = email.isNotBlank() && !uiState.isGetLoading,
            ) { Text(stringResource(R.string.get_code)) }
        }
        if (step == 1) {
            OutlinedTextField(
                value = code,
                onValueChange = { code = it },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                label = { Text(stringResource(R.string.verify_code)) },
                singleLine = true,
            )
            // Sends the address and code; only a CheckCodeSuccess event moves on to step 2.
            Button(
                onClick = { message = ""; viewModel.verifyCode(email, code) },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                enabled = code.isNotBlank() && !uiState.isChecking,
            ) { Text(stringResource(R.string.next)) }
        }
        if (step == 2) {
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                label = { Text(stringResource(R.string.password)) },
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
            )
            Button(
                onClick = {
                    if (password.length < 6) {
                        message = context.getString(R.string.password_too_short)
                    } else {
                        message = ""
                        viewModel.resetPassword(email, password, code)
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                enabled = password.isNotBlank() && !uiState.isLoading,
            ) { Text(stringResource(R.string.confirm)) }
        }
        // The line is omitted when empty, so clearing the message on a new tap removes the old
        // error.
        if (message.isNotEmpty()) {
            Text(text = message, modifier = Modifier.padding(top = 12.dp))
        }
        if (accountMissing) {
            Text(
                text = stringResource(R.string.sign_up),
                modifier = Modifier
                    .clickable(onClick = onRegister)
                    .padding(vertical = 12.dp)
            )
        }
    }

    // Keyed on the flow, the collector starts once and keeps running across recompositions; each
    // event first recomputes accountMissing, then applies its own effect.
    LaunchedEffect(viewModel.eventFlow) {
        viewModel.eventFlow.collect { event ->
            accountMissing = event == ResetPasswordState.AccountNotExist
            when (event) {
                is ResetPasswordState.EmailInput -> step = 1
                ResetPasswordState.CheckCodeSuccess -> step = 2
                // A finished reset leaves the screen through onBack, the same as the back icon.
                ResetPasswordState.ResetPasswordSuccess -> onBack()
                ResetPasswordState.AccountNotExist -> message = context.getString(R.string.account_not_exist)
                ResetPasswordState.CodeInputInvalid -> message = context.getString(R.string.verification_code_error)
                is ResetPasswordState.MessageError -> message = event.msg
                // Failed requests of any step share one generic text, and the step stays
                // unchanged.
                ResetPasswordState.GetCodeError, ResetPasswordState.CheckCodeError,
                ResetPasswordState.ResetPasswordError -> message = context.getString(R.string.request_failed)
            }
        }
    }
}
