/*
 * Compose input fields for account forms (email, password and verification code), each a thin
 * wrapper around TipsTextField, which shows a hint, the value and a tips message. The text itself
 * is not held here: the caller passes the value in, gets each edit back through a callback after
 * it is cut to a maximum length, and must pass that edit back for the field to change. The
 * password fields keep only a saved visibility flag, flipped by ClickableIcon, which swaps between
 * plain and masked text. The White variants set a fixed dark text colour and the theme's tips
 * colour, and show no leading icon.
 */
package account.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.platform.LocalFocusManager
import app.ui.components.CountdownText
import app.ui.components.TipsTextField
import res.IconRes
import res.StringRes
import ui.theme.FieldTextStyle
import ui.theme.LocalThemeColorSet

@Composable
fun EmailTextField(
  email: String,
  tips: String,
  modifier: Modifier = Modifier,
  label: String = stringResource(StringRes.email),
  enabled: Boolean = true,
  onChangeEmail: (String) -> Unit,
  onLoseFocus: () -> Unit
) {
  // Edits longer than 50 characters are cut before reaching the caller, so pasting 55 characters
  // passes on only the first 50.
  TipsTextField(
    hint = label,
    value = email,
    tips = tips,
    width1 = modifier,
    enabled = enabled,
    onValueChange = { onChangeEmail(if (it.length > 50) it.substring(0, 50) else it) },
    onLoseFocus = onLoseFocus,
    imeAction = KeyboardOptions(keyboardType = KeyboardType.Email),
    leadingIcon = {
      Image(painter = painterResource(IconRes.email), contentDescription = null)
    }
  )
}

@Composable
fun PasswordTextField(
  password: String,
  passwordTips: String,
  modifier: Modifier = Modifier,
  maxLength: Int = 16,
  label: String = stringResource(StringRes.password),
  enabled: Boolean = true,
  onChangePassword: (String) -> Unit,
  onLoseFocus: () -> Unit
) {
  // Each field has its own flag, which starts hidden and survives recreation because it is saved
  // with rememberSaveable.
  var visible by rememberSaveable { mutableStateOf(false) }
  // With the default maxLength of 16, a 20-character paste reaches onChangePassword as its first
  // 16 characters. maxLength must be zero or more, because a negative value makes substring throw.
  TipsTextField(
    hint = label,
    value = password,
    tips = passwordTips,
    width1 = modifier,
    enabled = enabled,
    onValueChange = {
      onChangePassword(if (it.length > maxLength) it.substring(0, maxLength) else it)
    },
    onLoseFocus = onLoseFocus,
    leadingIcon = {
      Image(painter = painterResource(IconRes.password), contentDescription = null)
    },
    trailingIcon = {
      val iconRes = if (visible) IconRes.passwordVisible else IconRes.passwordHidden
      ClickableIcon(
        iconRes, modifier = Modifier.size(24.dp), onClick = { visible = !visible }
      )
    },
    transformation = if (visible) VisualTransformation.None
    else PasswordVisualTransformation()
  )
}

@Composable
fun WhiteEmailTextField(
  email: String,
  tips: String,
  modifier: Modifier = Modifier,
  label: String = stringResource(StringRes.email),
  enabled: Boolean = true,
  onChangeEmail: (String) -> Unit,
  onLoseFocus: () -> Unit
) {
  // Keeps the same 50-character cut as EmailTextField. Only the colours and the missing icon
  // differ.
  TipsTextField(
    hint = label,
    value = email,
    tips = tips,
    width1 = modifier,
    enabled = enabled,
    textStyle = FieldTextStyle.copy(color = Color(0xFF18162B)),
    onValueChange = { onChangeEmail(if (it.length > 50) it.substring(0, 50) else it) },
    onLoseFocus = onLoseFocus,
    tipsColor = LocalThemeColorSet.current.tipsColor,
    imeAction = KeyboardOptions(keyboardType = KeyboardType.Email)
  )
}

@Composable
fun WhitePasswordTextField(
  password: String,
  passwordTips: String,
  modifier: Modifier = Modifier,
  maxLength: Int = 16,
  label: String = stringResource(StringRes.password),
  enabled: Boolean = true,
  onChangePassword: (String) -> Unit,
  onLoseFocus: () -> Unit
) {
  // The visibility flag is saved separately from the one in PasswordTextField, so each field
  // toggles on its own.
  var visible by rememberSaveable { mutableStateOf(false) }
  TipsTextField(
    hint = label,
    value = password,
    tips = passwordTips,
    width1 = modifier,
    enabled = enabled,
    textStyle = FieldTextStyle.copy(color = Color(0xFF18162B)),
    onValueChange = {
      onChangePassword(if (it.length > maxLength) it.substring(0, maxLength) else it)
    },
    onLoseFocus = onLoseFocus,
    tipsColor = LocalThemeColorSet.current.tipsColor,
    transformation = if (visible) VisualTransformation.None
    else PasswordVisualTransformation(),
    trailingIcon = {
      val iconRes = if (visible) IconRes.passwordVisible else IconRes.passwordHidden
      ClickableIcon(
        iconRes, modifier = Modifier.size(24.dp), onClick = { visible = !visible }
      )
    }
  )
}

@Composable
fun CodeTextField(
  countdownMillis: Long,
  code: String,
  tipCode: String,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  loading: Boolean = false,
  onChangeCode: (String) -> Unit,
  onLoseFocus: () -> Unit,
  onGetCode: () -> Unit
) {
  // The focus manager is read here and handed to the send button, so a tap on the button can clear
  // focus from the form.
  val focusManager = LocalFocusManager.current
  // The number keyboard is only a hint: nothing here drops non-digit characters. The only check is
  // the cut to 6 characters, so "1234567" arrives as "123456".
  TipsTextField(
    hint = stringResource(StringRes.verifyCode),
    value = code,
    tips = tipCode,
    width1 = modifier,
    enabled = enabled,
    onValueChange = { onChangeCode(if (it.length > 6) it.substring(0, 6) else it) },
    onLoseFocus = onLoseFocus,
    imeAction = KeyboardOptions(keyboardType = KeyboardType.Number),
    leadingIcon = {
      Image(painter = painterResource(IconRes.code), contentDescription = null)
    },
    trailingIcon = {
      codeSendButton(countdownMillis, enabled, loading, focusManager, onGetCode)
    }
  )
}

@Composable
private fun codeSendButton(
  countdownMillis: Long,
  enabled: Boolean,
  loading: Boolean,
  focusManager: FocusManager,
  onGetCode: () -> Unit
) {
  // countdownMillis is passed through unchanged as the countdown's start time. loading and enabled
  // are passed on as the button's states.
  CountdownText(
    startText = stringResource(StringRes.getCode),
    startTime = countdownMillis,
    isLoading = loading,
    enableButton = enabled
  ) {
    // Focus is cleared before onGetCode runs, so no field still holds focus when a code is
    // requested.
    focusManager.clearFocus()
    onGetCode()
  }
}

@Composable
fun ClickableIcon(
  iconRes: Int,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  contentDescription: String? = null,
  onClick: () -> Unit
) {
  // The source is remembered so that the pressed state and clickable share one instance across
  // recompositions. A new instance on each recomposition would drop a press in progress.
  val interactionSource = remember { MutableInteractionSource() }
  val isPressed = interactionSource.collectIsPressedAsState()
  // Disabled takes priority over pressed, so a disabled icon stays at 0.3 even while touched.
  // Since indication is null below, this change in alpha is the only visual press feedback.
  val transformModifier = when {
    !enabled -> Modifier.alpha(0.3f)
    isPressed.value -> Modifier.alpha(0.6f)
    else -> Modifier.alpha(1.0f)
  }
  // The caller's modifier is applied first, then the alpha, then clickable. So a size passed in,
  // such as the 24.dp used by the password fields, sets the area that can be tapped.
  Image(
    painter = painterResource(iconRes),
    contentDescription = contentDescription,
    modifier = modifier
      .then(transformModifier)
      .clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClick = onClick
      )
  )
}
