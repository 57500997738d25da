/*
 * Describes an entry with a name, key, auto-subscribe state, list of BuyBean items and button type
 * and text, each read from its snake_case JSON key by fastjson.
 */
package com.ellerix.membership.api.bean

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
data class ExcludeDataBean(

    @JSONField(name = "name")
    val name: String,
    @JSONField(name = "key")
    val key: String,
    /**
     * 0未开启，1开启，2已取消
     */
    @JSONField(name = "automatically_subscribe")
    val automaticallySubscribe: Int,
    @JSONField(name = "buy_list")
    val buyList: List<BuyBean>,
    @JSONField(name = "button_type")
    val buttonType: String,
    @JSONField(name = "button_text")
    val buttonText: String
) {
    /**
     * Named values for automaticallySubscribe, matching the three codes in the field comment
     * above.
     */
    companion object {
        const val AUTOMATICALLY_SUBSCRIBE_INACTIVE = 0
        const val AUTOMATICALLY_SUBSCRIBE_ACTIVE = 1
        const val AUTOMATICALLY_SUBSCRIBE_CANCEL = 2
    }

}
