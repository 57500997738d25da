package app.home.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.rememberAsyncImagePainter
import kotlinx.coroutines.launch
import app.analytics.AnalyticsTracker as Tp
import app.common.res.ids.CommonStringIds
import app.res.ids.DrawableIds
import app.res.ids.StringIds
import app.ui.components.BackGroundBox
import app.ui.components.TopBar
import app.ui.components.LoadingDialog as TranslatedLoadingDialog
import androidx.compose.foundation.rememberOverscrollEffect as rememberScrollEffectState
import androidx.compose.foundation.overscroll as scrollEffect
import ui.theme.LocalAppColors
import ui.theme.bodyTextStyle
import ui.theme.captionTextStyle

/**
 * Keeps no state of its own: data arrives as parameters and taps leave through callbacks, so the
 * caller owns all state. A null uiState still renders, with each field replaced by a fallback.
 */
@Composable
fun AboutScreen(
    uiState: AboutUIState?,
    modifier: Modifier = Modifier,
    guestId: String,
    onRegisterNewGuest: () -> Unit,
    isSwitchChannelLoading: Boolean = false,
    onBack: () -> Unit,
    onUpgrade: () -> Unit,
    onClickPrivacy: () -> Unit,
    onClickEULA: () -> Unit,
) {
    // The caller's modifier goes on the Column, not on the background box, so the caller's sizing,
    // status-bar padding and scrolling apply to the content column.
    BackGroundBox {
        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TopBar(onBackClick = onBack)
            // The app icon drawable from uiState is loaded through Coil's async painter.
            Image(
                painter = rememberAsyncImagePainter(uiState?.drawable ?: 0),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 37.dp)
                    .size(60.dp),
            )
            // Falls back to a fixed name while uiState is null.
            Text(
                text = uiState?.appName ?: "LitVid",
                modifier = Modifier.padding(top = 30.dp),
                color = LocalAppColors.current.textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 21.48.sp
            )
            // With a null state, the version format receives an empty version name, so only the
            // format's other text shows.
            Text(
                text = stringResource(StringIds.versionFormat, uiState?.versionName ?: ""),
                modifier = Modifier.padding(top = 5.dp),
                color = LocalAppColors.current.textPrimary,
                style = bodyTextStyle
            )
            Text(
                text = stringResource(StringIds.aboutIntro),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 22.dp, vertical = 30.dp),
                color = LocalAppColors.current.textPrimary,
                fontSize = 14.sp,
                lineHeight = 16.38.sp
            )
            // Takes whatever height the column gives to weighted children, which pushes the update
            // row and legal links below it downward.
            Spacer(modifier = Modifier.weight(1f))
            // Fixed 44dp slot. The clickable Row fills it through matchParentSize, and the divider
            // is drawn over its bottom edge, so the line stays inside the tappable area.
            Box(
                modifier = Modifier
                    .padding(start = 22.dp, end = 22.dp, bottom = 100.dp)
                    .fillMaxWidth()
                    .height(44.dp)
            ) {
                // Clipping comes before clickable, so the press ripple is cut to the 12dp rounded
                // corners.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .matchParentSize()
                        .clickable(onClick = onUpgrade),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(StringIds.checkUpdate),
                        modifier = Modifier
                            .weight(1f)
                            .wrapContentHeight(),
                        color = LocalAppColors.current.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Start
                    )
                    // The indicator appears only while switching is reported. The row stays
                    // tappable either way, so onUpgrade can still fire during a switch.
                    if (isSwitchChannelLoading) {
                        Image(
                            painter = painterResource(DrawableIds.upgradeIndicator),
                            contentDescription = null
                        )
                    }
                }
                HorizontalDivider(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    color = LocalAppColors.current.divider
                )
            }
            Text(
                text = stringResource(StringIds.copyright),
                modifier = Modifier.padding(bottom = 10.dp),
                color = LocalAppColors.current.textSecondary,
                textAlign = TextAlign.Center,
                style = captionTextStyle
            )
            // Two legal links split by a thin bar. Each text is clickable on its own, so taps on
            // the bar or its padding do nothing.
            Row(
                modifier = Modifier.padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(CommonStringIds.privacyPolicy),
                    modifier = Modifier.clickable(onClick = onClickPrivacy),
                    color = LocalAppColors.current.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal
                )
                // Vertical separator as tall as the 12sp link text
                Box(
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .height(with(LocalDensity.current) { 12.sp.toDp() })
                        .width(1.dp)
                        .background(LocalAppColors.current.textSecondary)
                )
                Text(
                    text = stringResource(CommonStringIds.userAgreement),
                    modifier = Modifier.clickable(onClick = onClickEULA),
                    color = LocalAppColors.current.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }
    }
}

/**
 * Connects MainViewModel to AboutScreen. Flows are collected here, so changes recompose the
 * stateless screen, and the upgrade tap is turned into a suspending URL lookup.
 */
@Composable
fun AboutScreenRoute(
    viewModel: MainViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onUpdateJump: (String) -> Unit,
    onClickPrivacy: () -> Unit,
    onClickEULA: () -> Unit,
) {
    // updateInfo is collected as State, so each new emission recomposes the screen with the new
    // icon, name and version.
    val uiState by viewModel.updateInfo.collectAsState()
    val isSwitchChannelLoading = viewModel.isSwitching()
    // Starts as an empty string until guestFlow first emits. The later ?: "" also turns a null
    // emission into an empty string.
    val guestId by viewModel.guestFlow.collectAsState(initial = "")
    // This scope is tied to this composable's place in the composition, so leaving the screen
    // cancels any pending URL fetch.
    val scope = rememberCoroutineScope()
    val showDialog = remember { mutableStateOf(false) }
    val scrollEffectState = rememberScrollEffectState()
    AboutScreen(
        uiState = uiState,
        isSwitchChannelLoading = isSwitchChannelLoading,
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .scrollEffect(scrollEffectState),
        guestId = guestId ?: "",
        onRegisterNewGuest = viewModel::switchGuest,
        onBack = onBack,
        onUpgrade = {
            Tp.track("Me_Upgrade")
            scope.launch {
                // Runs off the click handler. A null result means there is nothing to open, and
                // the tap has no further effect.
                val url = viewModel.fetchJumpUrl()
                if (url != null) {
                    onUpdateJump(url)
                }
            }
        },
        onClickPrivacy = onClickPrivacy,
        onClickEULA = onClickEULA,
    )
    // Calls isSwitching() again, the same source that drives the update-row indicator, so the
    // dialog and the indicator follow one flag.
    TranslatedLoadingDialog(viewModel.isSwitching())
}
