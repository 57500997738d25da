/*
 * Loads the point rule table when the view model is created and exposes it as a read-only state
 * flow. The init coroutine asks the repository for the rules and emits Loaded with the returned
 * map, or with a locally built map when the response has no data. Collectors see Initial until
 * that request completes.
 */
package app.home.ui

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.data.MediaRepository
import app.res.ids.StringIds
import com.fennovia.data.model.PointRuleBean
import com.mfccgroup.android.httpclient.adapter.API
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class PointRulesViewModel @Inject constructor(
    private val netRepository: MediaRepository,
    val application: Application
) : ViewModel() {
    /**
     * Only the init coroutine writes to this, moving it from Initial to Loaded at most once.
     */
    private val rulesState = MutableStateFlow<PointRulesState>(PointRulesState.Initial)
    val rulesFlow = rulesState.asStateFlow()

    init {
        viewModelScope.launch {
            val resource: API<Map<String, List<PointRuleBean>>> = netRepository.getCoinRuleList()
            resource.dataOrNull?.let { rulesData ->
                rulesState.emit(PointRulesState.Loaded(rulesData))
                // Leaves the coroutine so the fallback after ?: is never reached for a non-null
                // payload.
                return@launch
            } ?: run {
                // Fall back to the built-in rules when the server returns no data
                rulesState.emit(PointRulesState.Loaded(buildPointRules(application)))
            }
        }
    }


    /**
     * Builds the fallback map: key "1" holds one rule, key "2" holds five, all sharing one
     * description string, with costs kept as text such as "20" or "40".
     */
    private fun buildPointRules(context: Context): Map<String, List<PointRuleBean>> {
        val basicList = listOf(
            PointRuleBean("Template Video", "20", context.getString(StringIds.ruleDescription))
        )
        val premiumList = listOf(
            PointRuleBean("Image to Video 5s", "20",
                context.getString(StringIds.ruleDescription)),
            PointRuleBean("Image to Video 8s",
                "40", context.getString(StringIds.ruleDescription)),
            PointRuleBean("Text to Video",
                "20", context.getString(StringIds.ruleDescription)),
            PointRuleBean("AI Filter",
                "20", context.getString(StringIds.ruleDescription)),
            PointRuleBean("AI Effect",
                "20", context.getString(StringIds.ruleDescription))
        )

        return mapOf("1" to basicList, "2" to premiumList)
    }

}
