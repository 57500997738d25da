package com.fennovia.home.nav

import androidx.annotation.Keep

//常见问题
@Keep
@kotlinx.serialization.Serializable
data object FAQRoute
