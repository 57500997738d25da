/*
 * Renders the profile page as a scrolling list of label-value rows under a fixed top bar, all read
 * from the view model's member state. Rows either open another route through the callbacks, open a
 * local dialog, or call the view model. Picking an image uploads the avatar. The delete row starts
 * the subscription check, whose answer comes back on the event flow and picks the route. Dialog
 * visibility is held in saveable flags, so an open dialog comes back after recreation.
 */
package account.ui

import account.R
import account.birthday.ChangeBirthdayDialog
import account.birthday.ChangeGenderDialog
import account.birthday.LogoutConfirmDialog
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.image2.ImageLoaders.rememberCacheAsyncImage
import app.ui.components.rememberMultiImageSelectLauncher
import app.ui.components.showToastRes
import app.ui.components.topBar
import core.R as CoreR
import ui.theme.BodyTextStyle
import ui.theme.LocalAppColors

/**
 * The signed-in member's profile: avatar, the editable fields, deleting the account and logging
 * out. Deleting first asks the server for the member's permissions; an active subscription or
 * permission opens the has-subscription dialog instead of the delete screen.
 */
@Composable
fun InformationScreenRoute(
    onCancelAccount: () -> Unit,
    onBack: () -> Unit,
    onChangeCountry: () -> Unit,
    onChangeFirstName: () -> Unit,
    onChangeLastName: () -> Unit,
    onChangeAddress: () -> Unit,
    onChangeNoticeEmail: () -> Unit,
    onCancelAccountHasSubPermission: (String) -> Unit,
    cancelSuccess: () -> Unit,
    viewModel: MembershipViewModel = hiltViewModel(),
) {
    // member is nullable; each row falls back to an empty string instead of hiding the row.
    val member by viewModel.subscriptionState.collectAsState()
    val uiState by viewModel.uiStateFlow.collectAsState()
    var showGender by rememberSaveable { mutableStateOf(false) }
    var showBirthday by rememberSaveable { mutableStateOf(false) }
    var showLogout by rememberSaveable { mutableStateOf(false) }
    // A null uri is ignored; any other uri goes straight to uploadAvatar.
    val pickAvatar = rememberMultiImageSelectLauncher { uri -> if (uri != null) viewModel.uploadAvatar(uri) }

    Column(
        Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.background)
            .navigationBarsPadding()
    ) {
        topBar(stringResource(R.string.information_title), onBack = onBack)
        // Only this inner column scrolls, taking the height left below the top bar.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Row(
                Modifier.fillMaxWidth().padding(vertical = 20.dp),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Center
            ) {
                // The default avatar serves as both placeholder and error image. Taps are off
                // while isUploading reports true, and the picker is limited to image MIME types.
                Image(
                    rememberCacheAsyncImage(
                        member?.headPhoto ?: "",
                        placeholder = CoreR.drawable.ic_default_avatar,
                        error = CoreR.drawable.ic_default_avatar
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .size(80.dp)
                        .clip(CircleShape)
                        .clickable(enabled = !viewModel.isUploading()) { pickAvatar(listOf("image/*")) },
                    contentScale = ContentScale.Crop
                )
            }
            // The e-mail row has no click handler, so it is read-only.
            InformationItem(stringResource(R.string.email), member?.email.orEmpty(), null)
            InformationItem(stringResource(R.string.information_first_name), member?.firstName.orEmpty(), onChangeFirstName)
            InformationItem(stringResource(R.string.information_last_name), member?.lastName.orEmpty(), onChangeLastName)
            // The member holds the gender's code ("0" to "2"); the row shows that option's text.
            val gender = listOf(R.string.gender_code_0, R.string.gender_code_1, R.string.gender_code_2)
                .getOrNull(member?.gender?.toIntOrNull() ?: -1)?.let { stringResource(it) }
            // With no member or an unknown code, e.g. "7" or "x", the index is -1 or out of range;
            // getOrNull returns null and the row shows an empty value.
            InformationItem(stringResource(R.string.information_gender), gender.orEmpty(), { showGender = true })
            InformationItem(stringResource(R.string.information_birthday), member?.birthday.orEmpty(), { showBirthday = true })
            InformationItem(stringResource(R.string.change_country_title), member?.country.orEmpty(), onChangeCountry)
            InformationItem(stringResource(R.string.information_address), member?.address.orEmpty(), onChangeAddress)
            InformationItem(stringResource(R.string.change_notification_email_title), member?.noticeEmail.orEmpty(), onChangeNoticeEmail)
            // The check runs once at a time; the row shows a spinner while it is in flight.
            InformationItem(stringResource(R.string.cancel_title), "", if (uiState.checkCancelAccountAction) null else viewModel::refreshSubscription) {
                if (uiState.checkCancelAccountAction) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            }
            InformationItem(stringResource(R.string.information_logout), "", { showLogout = true })
        }
    }

    // The dialogs, and their view models, are composed only while they are open.
    if (showGender) ChangeGenderDialog(isShown = true, onDismiss = { showGender = false })
    if (showBirthday) ChangeBirthdayDialog(show = true, onBack = { showBirthday = false })
    // The dialog closes whatever the answer; the screen is left only when loggedOut is true.
    if (showLogout) LogoutConfirmDialog(showDialog = true) { loggedOut ->
        showLogout = false
        if (loggedOut) onBack()
    }

    // Keyed on the event flow, this collector runs while the screen is composed and answers the
    // subscription check started from the delete row.
    LaunchedEffect(viewModel.eventFlow) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                // An active subscription and a granted permission both go to the has-subscription
                // route with the current e-mail, which is empty when no member is loaded.
                MembershipEvent.Subscribed, MembershipEvent.PermissionGranted ->
                    onCancelAccountHasSubPermission(member?.email.orEmpty())
                MembershipEvent.NotSubscribed -> onCancelAccount()
                // A failed check only shows a common error toast and stays on this screen.
                MembershipEvent.Failed -> showToastRes(R.string.common_error)
            }
        }
    }
}

/** A label with the current value at the end; a null onClick makes the row read-only. */
@Composable
private fun InformationItem(
    label: String,
    value: String,
    onClick: (() -> Unit)?,
    trailing: @Composable () -> Unit = {},
) {
    // clickable comes before padding, so the whole row, side padding included, responds; with
    // enabled false there is no click and no ripple.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .padding(horizontal = 22.dp)
    ) {
        Row(Modifier.fillMaxWidth().height(52.dp), verticalAlignment = Alignment.CenterVertically) {
            // The unweighted trailing content is measured first. Label and value then share the
            // rest evenly, and the value, which does not fill its half, ends in an ellipsis once
            // its single line runs past it.
            Text(label, Modifier.weight(1f), color = LocalAppColors.current.textPrimary, style = BodyTextStyle)
            Text(
                value,
                Modifier.padding(start = 12.dp).weight(1f, fill = false),
                color = LocalAppColors.current.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = BodyTextStyle
            )
            // Trailing is empty by default; the delete row uses it for its spinner.
            trailing()
        }
        // Each row ends with its own divider, the last one included.
        HorizontalDivider(color = LocalAppColors.current.divider)
    }
}
