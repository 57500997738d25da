package com.fennovia.home.nav

import androidx.annotation.Keep
import com.fennovia.data.model.PopBean

/*弹窗*/
@Keep
@kotlinx.serialization.Serializable
data class NewFunctionDialogRoute(
    val bean: List<PopBean>
)
