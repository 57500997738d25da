/*
 * Lets the user edit one profile field (first name, last name or address), chosen by a type
 * string. The route reads the profile and UI state from AccountViewModel and seeds an editable
 * text state from the matching field. It hands that state to a stateless screen, which shows a
 * single-line field for names and a bordered multi-line field for anything else. Save calls the
 * view model update that matches the type, and view model events then either show an error toast
 * or leave through onCancel. Each edit is cut to maxLength characters before it reaches the
 * route's state, and the fields are disabled while a commit is loading.
 */
package account.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import account.R
import account.components.ChangeTitleToolBar
import app.image2.clickOutsizeLoseFocus as clickOutsideLoseFocus
import app.ui.components.CustomTextField
import app.ui.components.LoadingDialog
import app.ui.components.showToast
import com.ellerix.membership.api.bean.MemberBean
import common.R as CommonR
import ui.theme.AppTypography
import ui.theme.LocalAppColors

/**
 * Multi-line input inside a Box that draws its own rounded border and overlays a length counter at
 * the bottom-right. It does not trim input itself; the caller's onValueChange must do that.
 */
@Composable
private fun MultiTextField(
    text: String,
    onValueChange: (String) -> Unit,
    label: String,
    maxLength: Int,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // Focus is tracked here because the visible border belongs to the Box, while the TextField's
    // own indicator lines are made transparent below.
    var isFocused by remember { mutableStateOf(false) }
    val focusColor = if (isFocused) {
        LocalAppColors.current.focusedBorderColor
    } else {
        LocalAppColors.current.unfocusedBorderColor
    }

    Box(
        modifier = modifier
            .onFocusChanged {
                // The Box modifier reports focus changes, and each change recomposes with the
                // matching border color.
                isFocused = it.isFocused
            }
            .border(1.dp, focusColor, RoundedCornerShape(12.dp))
    ) {
        // The 22dp bottom padding keeps text clear of the counter overlay, and heightIn caps the
        // field at 112dp tall.
        TextField(
            value = text,
            onValueChange = onValueChange,
            modifier = Modifier
                .padding(bottom = 22.dp)
                .fillMaxWidth()
                .heightIn(max = 112.dp),
            enabled = enabled,
            textStyle = AppTypography.body().copy(color = LocalAppColors.current.inputTextColor),
            placeholder = {
                Text(
                    text = label,
                    style = AppTypography.body()
                )
            },
            colors = TextFieldDefaults.colors(
                disabledIndicatorColor = Color.Transparent,
                errorIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                errorContainerColor = Color.Transparent,
                focusedPlaceholderColor = LocalAppColors.current.placeholderColor,
                unfocusedPlaceholderColor = LocalAppColors.current.placeholderColor,
                errorPlaceholderColor = LocalAppColors.current.placeholderColor,
                disabledPlaceholderColor = LocalAppColors.current.placeholderColor
            )
        )

        // Shows the current length against the limit, for example "12/80" for twelve characters.
        Text(
            text = "${text.length}/$maxLength",
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 8.dp, bottom = 8.dp),
            color = LocalAppColors.current.textColor,
            style = AppTypography.caption()
        )
    }
}

/**
 * The type string selects the field; any value other than the two name types falls back to the
 * address for the title, the initial text, the save call and the multi-line layout.
 */
@Composable
fun ChangeNameOrAddressScreenRoute(
    type: String,
    viewModel: AccountViewModel = hiltViewModel(),
    onCancel: () -> Unit
) {
    // The initial value is null, so the text starts empty until the profile flow emits.
    val profile by viewModel.profile.collectAsState(null)
    // The state is rebuilt whenever the profile changes, so a new profile emission replaces any
    // text the user has typed.
    var value by rememberValueState(type, profile)
    val uiState by viewModel.uiState.collectAsState()
    // Names use the single-line field; everything else, including the address, uses
    // MultiTextField.
    val isSingleLine = rememberSingleLine(type)

    ChangeValueScreen(
        uiState = uiState,
        valueText = value,
        title = rememberChangeValueTitle(type),
        isSingleLine = isSingleLine,
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.backgroundColor),
        onBack = onCancel,
        onSave = {
            when (type) {
                // The lambda reads the delegated state when Save is pressed, so it sends the
                // latest edited text.
                ChangeInfoType.ChangeFirstName.type -> viewModel.updateFirstName(value)
                ChangeInfoType.ChangeLastName.type -> viewModel.updateLastName(value)
                else -> viewModel.updateAddress(value)
            }
        },
        onValueChange = { value = it }
    )

    val context = LocalContext.current
    // Collection restarts if type or the events flow changes. Success calls onCancel to leave the
    // screen; Failure only shows a toast, so the user can edit and retry.
    LaunchedEffect(type, viewModel.events) {
        viewModel.events.collect {
            when (it) {
                ChangeValueEvent.Failure -> showToast(CommonR.string.error_message)
                ChangeValueEvent.Success -> onCancel()
            }
        }
    }

    // The dialog follows commitLoading, the same flag that disables the inputs and is part of the
    // toolbar's flag.
    LoadingDialog(uiState.commitLoading)

}

/**
 * Holds no text state of its own: every change goes back through onValueChange. maxLength defaults
 * to 80 and applies to both field kinds.
 */
@Composable
private fun ChangeValueScreen(
    uiState: ChangeValueUIState,
    valueText: String,
    title: String,
    isSingleLine: Boolean,
    modifier: Modifier = Modifier,
    maxLength: Int = 80,
    onBack: () -> Unit,
    onSave: () -> Unit,
    onValueChange: (String) -> Unit,
) {
    // The toolbar's flag is true only when no commit is loading and the text is not empty.
    Scaffold(
        topBar = {
            ChangeTitleToolBar(title, Modifier.statusBarsPadding(),
                !uiState.commitLoading && valueText.isNotEmpty(), onBack, onSave)
        },
        modifier = modifier.clickOutsideLoseFocus(),
        containerColor = LocalAppColors.current.backgroundColor
    ){innerPadding->
        Box (modifier = Modifier
            .padding(innerPadding)
            .padding(start = 22.dp, top = 24.dp, end = 22.dp)){
            if(isSingleLine){
                // This focus flag lives inside the single-line branch, so it is dropped and reset
                // to false if the layout switches branches.
                var focus by remember{ mutableStateOf(false) }
                CustomTextField(
                    value = valueText,
                    hint = title,
                    width = Modifier
                        .height(52.dp)
                        .onFocusChanged {
                            focus = it.isFocused
                        }
                        .border(
                            1.dp,
                            if (focus) {
                                LocalAppColors.current.focusedBorderColor
                            } else {
                                LocalAppColors.current.unfocusedBorderColor
                            },
                            RoundedCornerShape(12.dp)
                        ),
                    enabled = !uiState.commitLoading,
                    textStyle = AppTypography.body().copy(color = LocalAppColors.current.inputTextColor),
                    trailingIcon = {
                        Text(
                            text = "${valueText.length}/$maxLength",
                            color = LocalAppColors.current.textColor,
                            style = AppTypography.caption()
                        )
                    },
                    onValueChange = {
                        // Input beyond maxLength is cut off
                        val limitedText = if (it.length > maxLength) {
                            // Pasting 85 characters keeps the first 80, so the state holds 80
                            // characters and the counter reads 80/80.
                            it.substring(0, maxLength)
                        } else {
                            it
                        }
                        onValueChange(limitedText)
                    }
                )
            }else{
                MultiTextField(
                    text = valueText,
                    onValueChange = {
                        // Input beyond maxLength is cut off
                        val limitedText = if (it.length > maxLength) {
                            // This is the same cut as the single-line branch, applied before
                            // MultiTextField's text reaches the route's state.
                            it.substring(0, maxLength)
                        } else {
                            it
                        }
                        onValueChange(limitedText)
                    },
                    label = title,
                    maxLength = maxLength,
                    modifier = Modifier,
                    enabled = !uiState.commitLoading
                )
            }
        }
    }
}

@Composable
private fun rememberChangeValueTitle(type: String): String {
    // The resource id is cached per type, while stringResource resolves it on every composition.
    val titleRes = remember(type) {
        when(type){
            ChangeInfoType.ChangeFirstName.type->R.string.change_first_name
            ChangeInfoType.ChangeLastName.type->R.string.change_last_name
            else->R.string.change_address
        }
    }
    return stringResource(titleRes)
}

@Composable
private fun rememberValueState(type: String, bean: MemberBean?): MutableState<String> {
    // Keying on type and bean gives a fresh state whenever either changes. A null bean, or a null
    // field, gives an empty string.
    return remember( type, bean) {
        mutableStateOf(
            when (type) {
                ChangeInfoType.ChangeFirstName.type -> bean?.firstName ?: ""
                ChangeInfoType.ChangeLastName.type -> bean?.lastName ?: ""
                else -> bean?.address ?: ""
            }
        )
    }
}

@Composable
fun rememberSingleLine(type: String): Boolean {
    // Only the two name types return true; any other type string, including the address, gives
    // false.
    return remember(type){
        when(type){
            ChangeInfoType.ChangeFirstName.type->{
                true
            }
            ChangeInfoType.ChangeLastName.type->{
                true
            }
            else -> {
                false
            }

        }
    }
}
