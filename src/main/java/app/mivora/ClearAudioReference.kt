/*
 * A no-argument function object that clears the audio info on the given avatar view model.
 */
package app.mivora

import app.avatar2.AiAvatarViewModel

internal class ClearAudioReference(private val receiver: AiAvatarViewModel) : () -> Unit {
    fun invokeClearAudio() {
        receiver.clearAudioInfo()
    }

    override fun invoke() {
        invokeClearAudio()
    }
}
