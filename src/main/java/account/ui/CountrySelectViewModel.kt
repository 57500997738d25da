/*
 * Loads a country list into screen state and submits a chosen country, exposing results to the UI
 * as flows. Loading starts at construction through fetchCountries, which moves loadCountryUIState
 * from Loading to either Countries or Error. selectCountry sets commitLoading around the
 * repository call, then reports the outcome as a one-shot event. A separate countries flow mirrors
 * the repository's memberFlow while it is collected.
 */
package account.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.data.AccountRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.ellerix.membership.api.bean.CountryBean
import com.ellerix.membership.api.bean.ListData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class CountrySelectViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
) : ViewModel() {

    /**
     * Stays subscribed to memberFlow until 5 seconds after the last collector leaves, so short
     * gaps do not restart it; holds null until the first value arrives.
     */
    val countries = accountRepository.memberFlow.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        null
    )
    private val _state: MutableStateFlow<ChangeCountryUIState> = MutableStateFlow(ChangeCountryUIState())
    val state = _state.asStateFlow()

    /**
     * No replay or buffer, so an emitted event reaches only current collectors and emit waits
     * until they have taken it.
     */
    private val _eventFlow: MutableSharedFlow<ChangeCountryEvent> = MutableSharedFlow()
    val eventFlow = _eventFlow.asSharedFlow()

    init {
        fetchCountries()
    }

    fun fetchCountries() {
        viewModelScope.launch {
            _state.update {
                it.copy(loadCountryUIState = ViewState.Loading)
            }
            val response = accountRepository.fetchDeviceInfo()
            if (response.isSuccess) {
                // A null data payload gives an empty list, so Countries with no entries is shown
                // rather than Error.
                @Suppress("UNCHECKED_CAST")
                val countries = (response.data as ListData<CountryBean>?)?.list ?: emptyList()
                _state.update {
                    it.copy(loadCountryUIState = ViewState.Countries(countries))
                }
            } else {
                _state.update {
                    it.copy(loadCountryUIState = ViewState.Error)
                }
            }
        }
    }

    fun selectCountry(country: String, countryCode: String) {
        viewModelScope.launch {
            _state.update {
                it.copy(commitLoading = true)
            }
            val response = accountRepository.updatePair(country, countryCode)
            // Cleared before the result is checked, so the flag resets on both success and
            // failure.
            _state.update {
                it.copy(commitLoading = false)
            }
            if (response.isSuccess) {
                _eventFlow.emit(ChangeCountryEvent.Success)
            } else {
                _eventFlow.emit(ChangeCountryEvent.Failure)
            }
        }
    }
}
