package com.fennovia.home.nav

import androidx.annotation.Keep

//我的
@Keep
@kotlinx.serialization.Serializable
data object Me
