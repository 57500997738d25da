/*
 * Defines the shared fields of an add-on service record. JSONField names map each snake_case JSON
 * key to a camelCase property, for example total_num to totalNum. Each concrete subtype must
 * implement canPurchase to decide whether more can be bought. isUnsubscribe is kept as a String
 * rather than a Boolean.
 */
package com.ellerix.membership.api.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * Because the class is sealed, its subclasses must be declared in this same package and module.
 */
@Keep
sealed class IncrementServiceBean(
    @JSONField(name = "id")
    val id: String,
    @JSONField(name = "permissions_id")
    val permissionsID: String,
    @JSONField(name = "permissions_name")
    val permissionsName: String,
    @JSONField(name = "status")
    val status: Int,
    @JSONField(name = "feature_id")
    val featureID: String,
    @JSONField(name = "total_num")
    val totalNum: Int,
    @JSONField(name = "use_num")
    val useNum: Int,
    @JSONField(name = "button_type")
    val buttonType: String,
    @JSONField(name = "button_text")
    val buttonText: String,
    @JSONField(name = "surplus_num")
    val surplusNum: Int,
    @JSONField(name = "available_text")
    val availableText: String,
    @JSONField(name = "pay_channel")
    val payChannel: String,
    @JSONField(name = "unit")
    val unit: String,
    @JSONField(name = "is_unsubscribe")
    val isUnsubscribe: String,
) {
    /**
     * 是否可以继续购买
     */
    abstract fun canPurchase(): Boolean
}
