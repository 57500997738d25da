/*
 * Gson parses a JSON object whose "aliyun" key wraps temporary storage credentials, their expiry,
 * bucket, endpoint and display domain into this nested bean.
 */
package com.fennovia.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OSSConfigBean(
    @SerializedName("aliyun")
    val config: AliCloudConfig
) {
    /**
     * Expiration stays a string, while TokenExpireTime must be a JSON number to fit its Long.
     */
    data class AliCloudConfig(
        @SerializedName("SecurityToken")
        val SecurityToken: String,
        @SerializedName("AccessKeyId")
        val AccessKeyId: String,
        @SerializedName("AccessKeySecret")
        val AccessKeySecret: String,
        @SerializedName("Expiration")
        val Expiration: String,
        @SerializedName("Bucket")
        val bucketname: String,
        @SerializedName("Endpoint")
        val endpoint: String,
        @SerializedName("ossShowDomain")
        val ossShowDomain:String,
        @SerializedName("TokenExpireTime")
        val TokenExpireTime: Long
    )
}
