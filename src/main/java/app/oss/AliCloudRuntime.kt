/*
 * Bundles a client with the config and bucket it was built for.
 */
package app.oss

import com.alibaba.sdk.android.oss.OSS

data class AliCloudRuntime(
    val client: OSS,
    val bucketName: String,
    val config: OssConfig
)
