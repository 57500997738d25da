package com.fennovia.home.nav

import androidx.annotation.Keep

//关于
@Keep
@kotlinx.serialization.Serializable
data object AboutRoute
