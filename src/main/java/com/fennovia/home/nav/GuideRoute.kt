package com.fennovia.home.nav

import androidx.annotation.Keep

//使用指南
@Keep
@kotlinx.serialization.Serializable
data object GuideRoute
