package app.components

import cm.o0_2
import com.fennovia.data.model.VideoTemplateBean
import m9.b_2
import p0.q0_2

class ScrollToTemplateCoroutine(
    private val template: VideoTemplateBean?,
    private val item: b_2,
    private val state: q0_2
) : suspend (o0_2) -> Unit {

    override suspend fun invoke(cor: o0_2) {
        // A null template does nothing.
        template?.run {
            val index = item.h().indexOfFirst { it?.id == id }

            // Matches by id; when no entry matches, state.Q is not called.
            if (index != -1) state.Q(index)
        }
    }

}
