/*
 * States of a country list screen: loading, empty, error or loaded countries.
 */
package account.ui

import com.ellerix.membership.api.bean.CountryBean

sealed interface ViewState {
    object Loading : ViewState
    object Empty : ViewState
    object Error : ViewState
    class Countries(val countryList: List<CountryBean>) : ViewState
}
