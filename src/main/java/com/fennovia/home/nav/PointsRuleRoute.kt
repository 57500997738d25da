/*
 * Serializable navigation destination with no arguments; @Keep keeps it through code shrinking.
 */
package com.fennovia.home.nav

import androidx.annotation.Keep

@Keep
@kotlinx.serialization.Serializable
data object PointsRuleRoute
