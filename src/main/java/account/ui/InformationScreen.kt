package account.ui

import account.R
import account.birthday.ChangeBirthdayDialog
import account.birthday.ChangeGenderDialog
import account.birthday.LogoutConfirmDialog
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * The profile page: each row opens its editor. Deleting the account first asks the server whether
 * a subscription or permission is active; if so the has-subscription dialog opens instead.
 */
@Composable
fun InformationScreenRoute(
    viewModel: MembershipViewModel = hiltViewModel(),
    onCancelAccount: () -> Unit,
    onBack: () -> Unit,
    onChangeCountry: () -> Unit,
    onChangeFirstName: () -> Unit,
    onChangeLastName: () -> Unit,
    onChangeAddress: () -> Unit,
    onChangeNoticeEmail: () -> Unit,
    onCancelAccountHasSubPermission: (String) -> Unit,
    cancelSuccess: () -> Unit,
) {
    val member by viewModel.subscriptionState.collectAsState()
    val uiState by viewModel.uiStateFlow.collectAsState()
    val context = LocalContext.current
    var showLogout by rememberSaveable { mutableStateOf(false) }
    var showBirthday by rememberSaveable { mutableStateOf(false) }
    var showGender by rememberSaveable { mutableStateOf(false) }
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) viewModel.uploadAvatar(uri)
    }

    Column(
        modifier = Modifier
            .statusBarsPadding()
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
        InformationRow(stringResource(R.string.upload_image), if (viewModel.isUploading()) "…" else "") {
            avatarPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
        InformationRow(stringResource(R.string.email), member?.email ?: "", null)
        InformationRow(stringResource(R.string.change_first_name), member?.firstName ?: "", onChangeFirstName)
        InformationRow(stringResource(R.string.change_last_name), member?.lastName ?: "", onChangeLastName)
        InformationRow(stringResource(R.string.change_notification_email_title), member?.noticeEmail ?: "", onChangeNoticeEmail)
        InformationRow(stringResource(R.string.change_country_title), member?.country ?: "", onChangeCountry)
        InformationRow(stringResource(R.string.change_address), member?.address ?: "", onChangeAddress)
        InformationRow("Birthday", member?.birthday ?: "") { showBirthday = true }
        InformationRow("Gender", "") { showGender = true }
        InformationRow("Log out", "") { showLogout = true }
        InformationRow(stringResource(R.string.cancel_title), "") {
            if (!uiState.checkCancelAccountAction) viewModel.refreshSubscription()
        }
        if (uiState.checkCancelAccountAction) {
            CircularProgressIndicator(modifier = Modifier.padding(16.dp))
        }
    }

    LogoutConfirmDialog(showDialog = showLogout) { loggedOut ->
        showLogout = false
        if (loggedOut) onBack()
    }
    ChangeBirthdayDialog(show = showBirthday, onBack = { showBirthday = false })
    ChangeGenderDialog(isShown = showGender, onDismiss = { showGender = false })

    LaunchedEffect(viewModel.eventFlow) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                MembershipEvent.Subscribed, MembershipEvent.PermissionGranted ->
                    onCancelAccountHasSubPermission(member?.email ?: "")
                MembershipEvent.NotSubscribed -> onCancelAccount()
                MembershipEvent.Failed ->
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

@Composable
private fun InformationRow(title: String, value: String, onClick: (() -> Unit)?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .padding(horizontal = 16.dp, vertical = 14.dp)
    ) {
        Text(text = title, modifier = Modifier.weight(1f))
        Text(text = value)
    }
    HorizontalDivider()
}
