package app.guest

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The code of the guest signed in during this run, as the last guest sign-in left it. */
object GuestCodeStore {
    private val state = MutableStateFlow<String?>(null)
    val codeFlow: StateFlow<String?> = state

    fun save(code: String?) {
        state.value = code
    }
}
