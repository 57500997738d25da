/*
 * Implements a country picker for the member profile in Compose. The route collects two view-model
 * flows and passes them to a stateless screen. It also listens for one-off save events: success
 * leaves through onCancel, and failure shows a toast. The screen keeps a pending name and code,
 * seeded from the member bean, and shows an error, loading or list view based on
 * loadCountryUIState. DataPage filters the list by the search text and reports taps back to the
 * screen, so nothing is saved until the top bar's confirm action sends the pending pair to
 * selectCountry.
 */
package account.ui

import account.R
import account.components.ChangeTitleToolBar as ConfirmTopBar
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import base.R as BaseR
import app.image2.clickOutsizeLoseFocus as clearFocusOnTap
import ui.theme.LocalAppColors
import ui.theme.bodyTextStyle
import app.ui.components.CustomTextField as AppTextField
import app.ui.components.defaultErrorPage as LoadErrorView
import app.ui.components.defaultLoadingPage as LoadingView
import app.ui.components.showToast
import com.ellerix.membership.api.bean.CountryBean
import com.ellerix.membership.api.bean.MemberBean

@Composable
fun ChangeCountryScreenRoute(
    viewModel: CountrySelectViewModel = hiltViewModel(),
    onCancel:()->Unit,
) {
    // countries supplies a MemberBean, the member's current data used to seed the pending
    // selection; the list of choices comes from uiState.loadCountryUIState instead.
    val uiState by viewModel.state.collectAsState()
    val bean by viewModel.countries.collectAsState()

    // fetchCountries reaches the screen as onSearchActive, where it is used as the error view's
    // retry action; selectCountry receives the pending name and code when the user confirms.
    ChangeCountryScreen(
        bean = bean,
        uiState = uiState,
        modifier = Modifier.fillMaxSize(),
        onBack = onCancel,
        onSearchActive = viewModel::fetchCountries,
        onConfirm = viewModel::selectCountry,
    )

    val context = LocalContext.current

    // Keyed on the flow instance, so collection restarts only if a different flow is exposed, and
    // it stops when the route leaves composition.
    LaunchedEffect(viewModel.eventFlow) {
        viewModel.eventFlow.collect {
            when (it) {
                is ChangeCountryEvent.Success -> {
                    onCancel.invoke()
                }

                is ChangeCountryEvent.Failure -> {
                    // On failure the screen stays open with the user's pick intact and shows the
                    // save_failed message.
                    Result.success(showToast(BaseR.string.save_failed))
                }
            }
        }
    }
}

@Composable
fun ChangeCountryScreen(
    bean: MemberBean?,
    uiState: ChangeCountryUIState,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onSearchActive: () -> Unit,
    onConfirm: (String, String) -> Unit,
) {
    // Keyed on bean, so a new member emission resets both values and discards any earlier pick; a
    // null bean or missing field yields an empty string, which keeps the confirm flag false.
    var countryName by remember(bean) { mutableStateOf(bean?.country ?: "") }
    var countryCode by remember(bean) { mutableStateOf(bean?.countryCode ?: "") }

    Scaffold(
        modifier = modifier.clearFocusOnTap(),
        topBar = {
            ConfirmTopBar(
                stringResource(R.string.change_country_title),
                Modifier.statusBarsPadding(),
                !uiState.commitLoading && countryCode.isNotEmpty(),
                onBack,
            ) {
                // Name and code are sent together exactly as the last tapped row set them.
                onConfirm(countryName, countryCode)
            }
        },
        containerColor = LocalAppColors.current.background,
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding)) {
            // Any state other than Error or Countries, including the initial one, shows the
            // loading view.
            when (uiState.loadCountryUIState) {
                is ViewState.Error -> {
                    // Retry reloads the country list through the same callback the route wires to
                    // fetchCountries.
                    LoadErrorView(onRetry = onSearchActive)
                }

                is ViewState.Countries -> {
                    // While a commit is loading, showSearch is false, which disables both the
                    // search field and the row clicks, so the pick cannot change mid-save.
                    DataPage(
                        selectedCode = countryCode,
                        countries = (uiState.loadCountryUIState as ViewState.Countries).countryList,
                        modifier = Modifier.fillMaxSize(),
                        showSearch = !uiState.commitLoading,
                        onCountryPicked = {
                            countryName = it.title
                            countryCode = it.code
                        },
                    )
                }

                else -> {
                    LoadingView()
                }
            }
        }
    }
}

@Composable
fun CountrySearch(
    query: String,
    searchActive: Boolean,
    modifier: Modifier = Modifier,
    onQueryChanged: (String) -> Unit,
) {
    Box(
        modifier = modifier
            .padding(horizontal = 22.dp)
            .fillMaxWidth()
            .height(68.dp)
            .background(LocalAppColors.current.background)
            .clearFocusOnTap(),
        contentAlignment = Alignment.Center,
    ) {
        // Tracks focus only to colour the border: primary while focused, divider colour otherwise.
        var active by remember { mutableStateOf(false) }
        val hint = stringResource(R.string.search_country_hint)
        AppTextField(
            value = query,
            hint = hint,
            width = Modifier
                .onFocusChanged { active = it.isFocused }
                .border(
                    1.dp,
                    if (active) LocalAppColors.current.primary else LocalAppColors.current.divider,
                    RoundedCornerShape(12.dp),
                )
                .fillMaxWidth()
                .height(52.dp),
            enabled = searchActive,
            leadingIcon = {
                Icon(Icons.Default.Search, contentDescription = null)
            },
            onValueChange = {
                // The search input is limited to 50 characters.
                onQueryChanged(if (it.length > 50) it.substring(0, 50) else it)
            },
        )
    }
}

@Composable
fun DataPage(
    selectedCode: String,
    countries: List<CountryBean>,
    modifier: Modifier = Modifier,
    showSearch: Boolean = true,
    onCountryPicked: (CountryBean) -> Unit,
) {
    // The query is saveable, so it survives configuration changes; it starts empty, which shows
    // the full list.
    var query by rememberSaveable { mutableStateOf("") }
    // Recomputed only when the query or the list changes, using a case-insensitive substring match
    // on the title; for example, "ger" matches both "Germany" and "Niger".
    val filtered = remember(query, countries) {
        if (query.isEmpty()) {
            countries
        } else {
            countries.filter { it.title.contains(query, ignoreCase = true) }
        }
    }
    val listState = rememberLazyListState()
    val focusManager = LocalFocusManager.current

    Column(modifier = modifier) {
        CountrySearch(
            query = query,
            searchActive = showSearch,
            onQueryChanged = { query = it },
        )

        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
        ) {
            // The checkmark compares codes with the pending selection, so it moves as soon as a
            // row is tapped, before anything is saved.
            items(filtered) { bean ->
                CountryItem(
                    selected = selectedCode == bean.code,
                    enabled = showSearch,
                    bean = bean,
                    onClick = {
                        focusManager.clearFocus()
                        onCountryPicked(bean)
                    },
                )
            }
        }
    }

    // Scroll once to the currently selected country.
    LaunchedEffect(Unit) {
        // The index is looked up in the unfiltered list; an empty or unknown selectedCode gives
        // -1, which skips the scroll. Because the effect is keyed on Unit, later changes to the
        // selection do not scroll again.
        val index = countries.indexOfFirst {
            it.code == selectedCode
        }
        if (index != -1) {
            listState.scrollToItem(index)
        }
    }
}

@Composable
private fun CountryItem(
    selected: Boolean,
    enabled: Boolean,
    bean: CountryBean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the whole row width, including the side padding, reacts
    // to taps; when enabled is false, taps are ignored.
    Box(
        modifier = modifier
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 22.dp)
            .height(48.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title whatever width the checkmark leaves, and a long name is
            // cut with an ellipsis instead of pushing the icon out.
            Box(modifier = Modifier.padding(end = 10.dp).weight(1f)) {
                Text(
                    text = bean.title,
                    color = LocalAppColors.current.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = bodyTextStyle,
                )
            }
            if (selected) {
                Image(
                    painter = painterResource(R.drawable.ic_country_selected),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
        // The divider is aligned to the bottom of the 48dp box, so it draws over the row's lower
        // edge and adds no height.
        HorizontalDivider(
            modifier = Modifier.align(Alignment.BottomStart),
            color = LocalAppColors.current.divider,
        )
    }
}
