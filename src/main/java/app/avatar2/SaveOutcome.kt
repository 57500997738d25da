/*
 * Either a template bean plus saved URI string, or a bare Error.
 */
package app.avatar2

import com.fennovia.data.model.VideoTemplateBean

sealed interface SaveOutcome {
    data class Success(val templateBean: VideoTemplateBean, val savedUri: String) : SaveOutcome
    data object Error : SaveOutcome
}
