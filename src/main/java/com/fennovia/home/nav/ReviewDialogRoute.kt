package com.fennovia.home.nav

import androidx.annotation.Keep

//评论弹窗
@Keep
@kotlinx.serialization.Serializable
data object ReviewDialogRoute
