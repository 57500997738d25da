package app.components

import com.fennovia.data.model.VideoTemplateBean
import cm.o0_2
import dl.f0_2
import m9.b_2

class FirstTemplateSelector(
    private val item: b_2,
    private val template: VideoTemplateBean?,
    private val select: (VideoTemplateBean) -> Unit
) : suspend (o0_2) -> Unit {

    override suspend fun invoke(cor: o0_2) {
        // Selects only while no template is set and item.g() is positive; a null lookup skips
        // select.
        if (item.g() > 0 && template == null) {
            f0_2.r0(item.h().g())
                ?.run(select)
        }
    }

}
