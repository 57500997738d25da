/*
 * Flow collector that ignores each emitted value and just calls onClose.
 */
package account.ui

import kotlinx.coroutines.flow.FlowCollector

class CloseEffectCollector internal constructor(
    private val onClose: () -> Unit
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        onClose()
    }
}
