/*
 * A one-argument function object that forwards each new prompt text to the avatar view model's
 * setPrompt.
 */
package app.mivora

import app.avatar2.AiAvatarViewModel

internal class UpdatePromptReference(private val receiver: AiAvatarViewModel) : (String) -> Unit {
    fun invokeUpdatePromptText(p0: String) {
        receiver.setPrompt(p0)
    }

    override fun invoke(p0: String) {
        invokeUpdatePromptText(p0)
    }
}
